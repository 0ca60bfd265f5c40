/*
 * Reads typed settings from a ResourceBundle for static setting classes. Each getter goes through
 * getString, which trims the value and turns a missing key into an empty string, so callers get
 * "", false, an empty list or an empty map instead of an exception. getList splits that string on
 * spaces, and getMap splits each list token on colons.
 */
package jp.melvoza.game.common.foundation.setting;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class BaseSetting {
    /**
     * 指定したresourceBundleから、内部コードでゲーム共通の設定値を取得する
     * @param key key
     * @param resourceBundle Properties
     * @return Boolean
     */
    protected static boolean getBoolean(String key, ResourceBundle resourceBundle) {
        String str = getString(key, resourceBundle);
        // parseBoolean is true only for "true" in any letter case, so a missing key ("") or "yes"
        // gives false.
        return Boolean.parseBoolean(str);
    }

    /**
     * 指定したresourceBundleから、内部コードでゲーム共通の設定値を取得する
     * @param key key
     * @param resourceBundle Properties
     * @return String
     */
    protected static String getString(String key, ResourceBundle resourceBundle) {
        String ret = "";
        try {
            // A MissingResourceException leaves ret as "", so an absent key reads as empty.
            ret = resourceBundle.getString(key).trim();
        } catch (MissingResourceException e) {
        }
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    /**
     * 指定したresourceBundleから、内部コードでゲーム共通の設定値を取得する
     * @param key key
     * @param resourceBundle Properties
     * @return List<String>
     */
    protected static List<String> getList(String key, ResourceBundle resourceBundle) {
        String str = getString(key, resourceBundle);
        List<String> list = new ArrayList<>();
        // Splitting on a single space yields empty tokens for repeated spaces, e.g. "a  b" gives
        // ["a","","b"], which the emptiness check reduces to [a, b]; an empty string gives an
        // empty list.
        String[] splited = str.split(" ");
        for (String cur : splited) {
            cur = cur.trim();
            if (!TextUtils.isEmpty(cur)) {
                list.add(cur);
            }
        }
        return list;
    }

    /**
     * 指定したresourceBundleから、内部コードでゲーム共通の設定値を取得する
     * @param key key
     * @param resourceBundle Properties
     * @return LinkedHashMap<String, String>
     */
    protected static LinkedHashMap<String, String> getMap(String key, ResourceBundle resourceBundle) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        List<String> list = getList(key, resourceBundle);
        for (String cur: list) {
            // Each token needs a colon, and only the first two pieces are used, so "k:v:w" maps k
            // to v; a repeated key keeps its first position in the LinkedHashMap but takes the
            // later value.
            String[] splited = cur.split(":");
            map.put(splited[0], splited[1]);
        }
        return map;
    }
}
