/*
 * Stores per-sound on/off flags in one private SharedPreferences file, keyed by KEY_BGM, KEY_SE,
 * KEY_NOTI_SE or any key a caller passes. Reads default to true, so a sound that was never set
 * counts as enabled.
 */
package jp.melvoza.game.common.foundation.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SoundEnableUtil {
    private static String PREF_NAME = "jp.melvoza.game.common.foundation.util.soundenable";
    public static String KEY_BGM = "jp.melvoza.game.common.foundation.util.bgm";
    public static String KEY_SE = "jp.melvoza.game.common.foundation.util.se";
    public static String KEY_NOTI_SE = "jp.melvoza.game.common.foundation.util.notification";

    /**
     * プリファレンスにサウンドの設定値を保存
     * @param context コンテキスト
     * @param soundEnable サウンド設定値
     * @param key サウンドを識別するキー
     */
    public static void setSoundEnable(Context context, boolean soundEnable, String key) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, soundEnable);
        // commit writes synchronously on the calling thread and returns a success flag, which this
        // method does not check.
        edit.commit();
    }

    /**
     * プリファレンスからサウンドの設定値を取得
     * @param context コンテキスト
     * @param key サウンドを識別するキー
     * @return サウンド設定値
     */
    public static boolean getSoundEnable(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The default of true applies to any key never stored, including a mistyped one.
        return pref.getBoolean(key, true);
    }
}
