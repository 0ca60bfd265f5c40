/*
 * Process-wide singleton over one private SharedPreferences file. It stores the registered client
 * as JSON and each sent tag value under a prefixed key. setContext must be called before any fetch
 * or save, because getPreferences dereferences the stored context. Reads return null when nothing
 * is stored, and every write uses commit, so it finishes synchronously.
 */
package jp.melvoza.game.common.gpnoti;

import android.content.Context;
import android.content.SharedPreferences;

import jp.melvoza.game.common.gpnoti.model.Client;
import jp.melvoza.game.common.gpnoti.model.Tag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GpNotiの保存データ(登録済みクライアント、送信済みタグの値)
 */
public class Preference {

    private static final String PREF_NAME = "jp.melvoza.game.common.gpnoti.Preference";
    private static final String KEY_CLIENT = "client";
    private static final String KEY_TAG_PREFIX = "tag.";

    private static final Preference instance = new Preference();

    private Context context = null;

    private Preference() {
    }

    public static Preference getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 保存済みクライアントの取得
     * 
     * @return クライアント、未保存ならnull
     */
    public Client fetchClient() {
        String json = getPreferences().getString(KEY_CLIENT, null);
        if (json == null) {
            return null;
        }
        try {
            Client client = new Client();
            // Stored JSON that cannot be parsed is treated as if no client were saved, and null is
            // returned below.
            client.setJsonObject(new JSONObject(json));
            return client;
        } catch (JSONException e) {
            return null;
        }
    }

    public void saveClient(Client client) {
        getPreferences().edit().putString(KEY_CLIENT, client.getJsonObject().toString()).commit();
    }

    /**
     * 送信済みタグの取得
     * 
     * @param name タグ名
     * @return タグ、未送信ならnull
     */
    public Tag fetchTag(String name) {
        SharedPreferences preferences = getPreferences();
        // contains tells a tag name that was never saved, which returns null, apart from one that
        // was saved.
        if (!preferences.contains(KEY_TAG_PREFIX + name)) {
            return null;
        }
        return new Tag(null, name, preferences.getString(KEY_TAG_PREFIX + name, null));
    }

    public void saveTag(Tag tag) {
        // For example, a tag named "level" is stored under the key "tag.level".
        getPreferences().edit().putString(KEY_TAG_PREFIX + tag.getTagName(), tag.getTagValue())
                .commit();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
