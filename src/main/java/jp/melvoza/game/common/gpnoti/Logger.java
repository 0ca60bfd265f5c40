package jp.melvoza.game.common.gpnoti;

import android.util.Log;

/**
 * GpNoti用デバッグロガー
 */
public class Logger {

    private static final String TAG = "GpNoti";

    /**
     * Off by default; every level, error included, is silent until setDebug(true), which only
     * initialize calls.
     */
    private boolean debug = false;

    /**
     * debugログ出力
     * 
     * @param message ログ
     */
    public void debug(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    /**
     * infoログ出力
     * 
     * @param message ログ
     */
    public void info(String message) {
        if (debug) {
            Log.i(TAG, message);
        }
    }

    /**
     * warningログ出力
     * 
     * @param message ログ
     */
    public void warning(String message) {
        if (debug) {
            Log.w(TAG, message);
        }
    }

    /**
     * errorログ出力
     * 
     * @param message ログ
     */
    public void error(String message) {
        if (debug) {
            Log.e(TAG, message);
        }
    }

    /**
     * デバッグフラグ設定
     * 
     * @param debug デバッグフラグ
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
