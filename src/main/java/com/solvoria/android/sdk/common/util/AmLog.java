/*
 * All output goes through the platform log. The flag is checked first, so disabled logging costs
 * no formatting.
 */
package com.solvoria.android.sdk.common.util;

import android.util.Log;

/**
 * SDK のログ。メッセージは String.format の書式で、最後の引数が Throwable ならスタックトレースも出力する。
 * setLoggable(true) の時だけ出力する。
 */
public class AmLog {

	private static boolean sLoggable = false;

	private AmLog() {
	}

	public static void setLoggable(boolean loggable) {
		sLoggable = loggable;
	}

	public static boolean isLoggable() {
		return sLoggable;
	}

	public static void d(String tag, String format, Object... args) {
		if (sLoggable) {
			Log.d(tag, format(format, args), throwable(args));
		}
	}

	public static void e(String tag, String format, Object... args) {
		if (sLoggable) {
			Log.e(tag, format(format, args), throwable(args));
		}
	}

	public static void e(String tag, Throwable tr) {
		if (sLoggable) {
			Log.e(tag, "", tr);
		}
	}

	private static String format(String format, Object... args) {
		// With no arguments the text is used verbatim, so d(tag, "100%") logs as is without
		// escaping.
		return args == null || args.length == 0 ? format : String.format(format, args);
	}

	private static Throwable throwable(Object... args) {
		// A trailing Throwable is still passed to String.format, which ignores an unused extra
		// argument. For example, e(tag, "failed %s", 42, ex) logs "failed 42" along with ex's
		// trace.
		if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
			return (Throwable) args[args.length - 1];
		}
		return null;
	}
}
