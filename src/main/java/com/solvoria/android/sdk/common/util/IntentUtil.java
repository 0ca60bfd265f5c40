/*
 * Older entry point kept as a subclass, where sendIntentToBrowser returns exactly what openBrowser
 * returns.
 */
package com.solvoria.android.sdk.common.util;

import android.content.Context;

/**
 * 旧世代の名前。BrowserUtil と同じ処理。
 */
public class IntentUtil extends BrowserUtil {

	public static boolean sendIntentToBrowser(Context context, String url) {
		return openBrowser(context, url);
	}
}
