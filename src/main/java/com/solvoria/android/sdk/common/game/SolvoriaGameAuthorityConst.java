/*
 * Loads the game ID, game key and secret from the solvoriaGame resource bundle once, at class
 * initialization, and exposes them as trimmed string constants that are null when unavailable.
 */
package com.solvoria.android.sdk.common.game;

import java.util.ResourceBundle;

/**
 * アメーバの認証に関するパラメータです。
 */
public class SolvoriaGameAuthorityConst {

    private static ResourceBundle resourceBundle;

    static {
        // A load failure is swallowed and leaves resourceBundle null. This block runs before the
        // constants below are initialized, so they then read as null.
        try {
            resourceBundle = ResourceBundle.getBundle("solvoriaGame");
        } catch (Exception e) {
        }
    }

    /** ゲーム識別IDです。 */
    public static final String GAME_ID_KEY = getPropertyStringOrNull("GAME_ID_KEY");

    /** ゲームカテゴリです。 */
    public static final String GAME_KEY = getPropertyStringOrNull("GAME_KEY");

    /** 認証に利用する秘密鍵です。 */
    public static final String GAME_SECRET = getPropertyStringOrNull("GAME_SECRET");

    private SolvoriaGameAuthorityConst() {
    }

    private static String getPropertyString(String key) {
        return resourceBundle.getString(key).trim();
    }

    /**
     * Any failure, such as a missing key or a null bundle, yields null instead of an exception.
     */
    private static String getPropertyStringOrNull(String key) {
        String s = null;
        try {
            s = resourceBundle.getString(key).trim();
        } catch (Exception e) {
        }
        return s;
    }
}
