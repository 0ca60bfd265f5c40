package com.solvoria.android.sdk.common.util;

import android.content.Context;
import android.os.SystemClock;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class CookieUtil {

	public static void removeExpiredCookies(Context context) {

		// Sync is flushed and given 100 ms before the cookie store is changed.
		prepareCookieSync(context);
		final CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeExpiredCookie();
		startCookieSync();
	}

	public static void removeAllCookies(Context context) {

		prepareCookieSync(context);

		final CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		startCookieSync();
	}

	private static void prepareCookieSync(Context context) {

		// createInstance must run before getInstance, or getInstance has no instance to return.
		CookieSyncManager.createInstance(context);

		final CookieSyncManager cookieSyncManager = CookieSyncManager
				.getInstance();
		cookieSyncManager.sync();
		SystemClock.sleep(100);
	}

	/**
	 * Flushes the change, waits 100 ms, then resumes background syncing.
	 */
	private static void startCookieSync() {

		final CookieSyncManager cookieSyncManager = CookieSyncManager
				.getInstance();
		cookieSyncManager.sync();
		SystemClock.sleep(100);
		cookieSyncManager.startSync();
	}
}
