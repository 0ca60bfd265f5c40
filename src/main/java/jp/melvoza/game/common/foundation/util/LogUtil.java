/*
 * Static wrappers over android.util.Log that put one fixed tag on every message so these logs can
 * be filtered together. The private constructor blocks instantiation.
 */
package jp.melvoza.game.common.foundation.util;

import android.util.Log;

/**
 * ゲーム共通のログ出力.
 */
public class LogUtil {
    private static final String TAG = "Foundation";

    private LogUtil() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void w(String msg, Throwable e) {
        Log.w(TAG, msg, e);
    }
}
