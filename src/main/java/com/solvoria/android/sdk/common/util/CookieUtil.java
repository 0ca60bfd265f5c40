package com.solvoria.android.sdk.common.util;

import android.content.Context;
import android.os.SystemClock;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.HashMap;
import java.util.Map;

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

	/** 旧世代の名前(removeExpiredCookies と同じ). */
	public static void syncAndRemoveExpiredCookie(Context context) {
		removeExpiredCookies(context);
	}

	/** 旧世代の名前(removeAllCookies と同じ). */
	public static void removeAllCookie(Context context) {
		removeAllCookies(context);
	}

	/**
	 * WebView のクッキーを CookieManager と同期する.
	 */
	public static void sync(Context context) {
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * 各 URL のクッキーを空の値・過去の期限で上書きして消す.
	 */
	public static void removeCookies(Context context, String[] urls) {
		prepareCookieSync(context);
		final CookieManager cookieManager = CookieManager.getInstance();
		for (String url : urls) {
			for (String name : getCookieMap(context, url).keySet()) {
				cookieManager.setCookie(url, name + "=; expires=Thu, 01 Jan 1970 00:00:00 GMT");
			}
		}
		startCookieSync();
	}

	/**
	 * URL のクッキーを名前と値の Map で返す.
	 */
	public static Map<String, String> getCookieMap(Context context, String url) {
		CookieSyncManager.createInstance(context);
		Map<String, String> map = new HashMap<String, String>();
		String cookies = CookieManager.getInstance().getCookie(url);
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				map.put(pair[0], pair.length > 1 ? pair[1] : "");
			}
		}
		return map;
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
