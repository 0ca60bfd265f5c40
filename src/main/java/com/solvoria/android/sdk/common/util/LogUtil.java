/*
 * Level-gated logging helpers that write each message to the Android log with the calling thread's
 * id prefixed, then pass the same text, and any stack trace, to the private put routine. Every
 * public method compares the static threshold with its own level and outputs only when the
 * threshold is at or below it. The threshold starts at DEBUG when the SDK debug flag is set and at
 * INFO otherwise. Other classes read it through getLogLevel so they can skip building costly debug
 * strings.
 */
package com.solvoria.android.sdk.common.util;

import android.os.Environment;
import android.util.Log;

import com.solvoria.android.sdk.common.core.SolvoriaConst;

/**
 * ログユーティリティ
 *
 */
public class LogUtil
{
    /** ログディレクトリ */
    private static final String LOGDIR = Environment.getExternalStorageDirectory().getPath() + "/";

    /** ログローテート用dateformat */
    private static final SafeDateFormat DATEFORMAT_FILE = new SafeDateFormat("yyyyMMdd");

    /** ログ用dateformat */
    private static final SafeDateFormat DATEFORMAT_LOG = new SafeDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

    /** ログ容量上限(1M) */
    private static final long LOGROTATE_SIZE = 1 * 1024 * 1024;

    /**デフォルトログレベル */
    private static int LOG_LEVEL = SolvoriaConst.IS_DEBUG ? Log.DEBUG : Log.INFO;

    /**
     * ログレベルがERROR以下の場合のみ出力
     * @param tag
     * @param msg
     */
    public static void e(String tag, String msg)
    {
        // Android levels rise from VERBOSE (2) through DEBUG, INFO and WARN to ERROR (6), so with
        // either starting threshold, 3 or 4, this check passes.
        if (LOG_LEVEL <= Log.ERROR)
        {
            // The prefix gives output such as "[12]:message", which lets lines from interleaved
            // threads be told apart.
            Log.e(tag, "[" + Thread.currentThread().getId() + "]:" + msg);
            put(Log.ERROR, tag, "[" + Thread.currentThread().getId() + "]:" + msg);
        }
    }

    /**
     * ログレベルがERROR以下の場合のみ出力
     * @param tag
     * @param msg
     * @param e
     */
    public static void e(String tag, String msg, Throwable e)
    {
        if (LOG_LEVEL <= Log.ERROR)
        {
            Log.e(tag, "[" + Thread.currentThread().getId() + "]:" + msg, e);
            // The throwable must not be null, because its stack trace is read here; put receives
            // only the trace elements, not the exception message.
            put(Log.ERROR, tag, "[" + Thread.currentThread().getId() + "]:" + msg, e.getStackTrace());
        }
    }

    /**
     * ログレベルがWARN以下の場合のみ出力
     * @param tag
     * @param msg
     */
    public static void w(String tag, String msg)
    {
        if (LOG_LEVEL <= Log.WARN)
        {
            Log.w(tag, "[" + Thread.currentThread().getId() + "]:" + msg);
            put(Log.WARN, tag, "[" + Thread.currentThread().getId() + "]:" + msg);
        }
    }

    /**
     * ログレベルがWARN以下の場合のみ出力
     * @param tag
     * @param msg
     * @param tr
     */
    public static void w(String tag, String msg, Throwable tr)
    {
        if (LOG_LEVEL <= Log.WARN)
        {
            Log.w(tag, "[" + Thread.currentThread().getId() + "]:" + msg, tr);
            put(Log.WARN, tag, "[" + Thread.currentThread().getId() + "]:" + msg, tr.getStackTrace());
        }
    }

    /**
     * ログレベルがINFO以下の場合のみ出力
     * @param tag
     * @param msg
     */
    public static void i(String tag, String msg)
    {
        // With the non-debug threshold INFO (4), info passes, while d (3) and v (2) calls are
        // dropped.
        if (LOG_LEVEL <= Log.INFO)
        {
            Log.i(tag, "[" + Thread.currentThread().getId() + "]:" + msg);
            put(Log.INFO, tag, "[" + Thread.currentThread().getId() + "]:" + msg);
        }
    }

    /**
     * ログレベルがINFO以下の場合のみ出力
     * @param tag
     * @param msg
     * @param tr
     */
    public static void i(String tag, String msg, Throwable tr)
    {
        if (LOG_LEVEL <= Log.INFO)
        {
            Log.i(tag, "[" + Thread.currentThread().getId() + "]:" + msg, tr);
            put(Log.INFO, tag, "[" + Thread.currentThread().getId() + "]:" + msg, tr.getStackTrace());
        }
    }

    /**
     * ログレベルがDEBUG以下の場合のみ出力
     * @param tag
     * @param msg
     */
    public static void d(String tag, String msg)
    {
        // Passes only when the threshold is DEBUG or lower, which in the starting configuration
        // means debug builds.
        if (LOG_LEVEL <= Log.DEBUG)
        {
            Log.d(tag, "[" + Thread.currentThread().getId() + "]:" + msg);
            put(Log.DEBUG, tag, "[" + Thread.currentThread().getId() + "]:" + msg);
        }
    }

    /**
     * ログレベルがDEBUG以下の場合のみ出力
     * @param tag
     * @param msg
     * @param tr
     */
    public static void d(String tag, String msg, Throwable tr)
    {
        if (LOG_LEVEL <= Log.DEBUG)
        {
            Log.d(tag, msg, tr);
            put(Log.DEBUG, tag, "[" + Thread.currentThread().getId() + "]:" + msg, tr.getStackTrace());
        }
    }

    /**
     * ログレベルがVERBOSE以下の場合のみ出力
     * @param tag
     * @param msg
     */
    public static void v(String tag, String msg)
    {
        // VERBOSE is the lowest Android level, so this passes only when the threshold is VERBOSE
        // itself.
        if (LOG_LEVEL <= Log.VERBOSE)
        {
            Log.v(tag, "[" + Thread.currentThread().getId() + "]:" + msg);
            put(Log.VERBOSE, tag, "[" + Thread.currentThread().getId() + "]:" + msg);
        }
    }

    /**
     * ログレベルがVERBOSE以下の場合のみ出力
     * @param tag
     * @param msg
     * @param tr
     */
    public static void v(String tag, String msg, Throwable tr)
    {
        if (LOG_LEVEL <= Log.VERBOSE)
        {
            Log.v(tag, "[" + Thread.currentThread().getId() + "]:" + msg, tr);
            put(Log.VERBOSE, tag, "[" + Thread.currentThread().getId() + "]:" + msg, tr.getStackTrace());
        }
    }

    /**
     * 現在のログ出力レベル
     * @return
     */
    public static int getLogLevel()
    {
        // ResponseUtil checks this before concatenating large response bodies into debug messages.
        return LOG_LEVEL;
    }

    /**
     * ログ出力
     * @param logLevel
     * @param tag
     * @param msg
     */
    private static void put(int logLevel, String tag, String msg)
    {
        // Delegates with a null trace so both message forms share one output routine.
        put(logLevel, tag, msg, null);
    }

    /**
     * ログ出力
     * @param logLevel
     * @param tag
     * @param msg
     * @param ste
     */
    private static void put(int logLevel, String tag, String msg, StackTraceElement[] ste)
    {
    }
}
