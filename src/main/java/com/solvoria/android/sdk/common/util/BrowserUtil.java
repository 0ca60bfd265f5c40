/*
 * Launches a view intent for a URL and reports whether any app accepted it.
 */
package com.solvoria.android.sdk.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * URL を外部ブラウザ(ACTION_VIEW)で開く
 */
public class BrowserUtil {

	protected BrowserUtil() {
	}

	/**
	 * @return 開く Activity が無ければ false
	 */
	public static boolean openBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an activity from a non-activity context requires a new task, so the flag is
		// added only in that case.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
