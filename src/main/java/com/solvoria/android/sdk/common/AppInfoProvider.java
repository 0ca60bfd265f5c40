/*
 * Moves login cookies between the Android WebView cookie store and Apache HttpClient cookie
 * objects. Readers sync the store, wait 100 ms, then split the semicolon-separated header for one
 * URL into BasicClientCookie objects. Writers build strings such as
 * "name=value;Domain=...;Path=...", pass them to CookieManager.setCookie, then sync, wait 100 ms
 * and call startSync. Clearing overwrites a cookie with an empty value rather than removing it.
 * Methods that use CookieSyncManager call createInstance before getInstance, because getInstance
 * fails without it. getCookieValue alone reads the HTTP client's cookies instead of the WebView's.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.solvoria.android.sdk.common.http.HttpRequester;
import com.solvoria.android.sdk.common.util.AmLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

class AppInfoProvider {

	public static final String TAG = AppInfoProvider.class.getSimpleName();

	private AppInfoProvider() {
	}

	/**
	 * アメーバ連携情報をCookieから取得します
	 */
	public static List<BasicClientCookie> getCookies(Context context) {

		// Pushes pending WebView cookie changes before reading; the sleep blocks the calling
		// thread for 100 ms after the sync is requested.
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().sync();
		SystemClock.sleep(100);

		List<BasicClientCookie> cookieList = new ArrayList<BasicClientCookie>();

		// The ticket cookie goes first, then the Melvoza cookies; a missing ticket is simply left
		// out, so the list may be empty but is never null.
		BasicClientCookie ticketCookie = getAuthCookie();
		if (ticketCookie != null) {
			cookieList.add(ticketCookie);
		}

		cookieList.addAll(getMelvozaCookies());

		return cookieList;
	}

	/**
	 * The ticket stays in the store as "name=" with its Domain and Path, through setTicketCookie's
	 * own sync.
	 */
	public static void clearTicket(Context context) {
			setTicketCookie(context, "");
	}

	/**
	 * アメーバ用WebViewのCookieにログイン情報を設定します。
	 * @param context Context
	 * @param cookieList Cookieのリスト
	 */
	public static void setAuthCookies(Context context, List<Cookie> cookieList) {

		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().sync();
		SystemClock.sleep(100);

		CookieManager cookieManager;
		cookieManager = CookieManager.getInstance();

		// TicketCookieのみ名前が異なるので、別処理
		StringBuilder strCookie;
		// setTicketCookie chooses its own Domain, Path and URL and syncs at once; every other
		// cookie is serialised below.
		for (Cookie cookie : cookieList) {
			if (Constants.TICKET_COOKIE_NAME.equals(cookie.getName())) {
				setTicketCookie(context, cookie.getValue());
				continue;
			}

			strCookie = new StringBuilder();
			strCookie.append(cookie.getName());
			strCookie.append("=");
			strCookie.append(cookie.getValue());

			// Path and Domain are appended only when non-empty; e.g. name N, value x, path "/" and
			// domain ".example.com" give "N=x;Path=/;Domain=.example.com".
			String path = cookie.getPath();
			if (path != null && !"".equals(path)) {
				strCookie.append(";Path=");
				strCookie.append(path);
			}

			String domain = cookie.getDomain();
			if (domain != null && !"".equals(domain)) {
				strCookie.append(";Domain=");
				strCookie.append(domain);
			}

			String strUrl = "";
			if (domain != null) {
				if (domain.startsWith(".")) {
					strUrl = "http://" + domain.substring(1);
				} else {
					strUrl = "http://" + domain;
				}
			}

			cookieManager.setCookie(strUrl, strCookie.toString());
			AmLog.d(TAG, "setAuthCookie strCookie : %s", strCookie);
		}

		// One sync after the loop covers all the non-ticket cookies.
		syncCookies();
	}

	/**
	 * Needs CookieSyncManager.createInstance to have run already, as it has in setAuthCookies;
	 * sync, wait 100 ms, then startSync resumes periodic syncing.
	 */
	private static void syncCookies() {

		CookieSyncManager cookieSync = CookieSyncManager.getInstance();
		cookieSync.sync();
		SystemClock.sleep(100);
		cookieSync.startSync();
	}

	/**
	 * Writes "<ticket name>=<ticket>;Domain=<user Melvoza domain>;Path=/" against the DAUTH server
	 * URL and syncs; clearTicket passes an empty ticket.
	 */
	public static void setTicketCookie(Context context, String ticket) {

		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		CookieSyncManager cookieSync = CookieSyncManager.getInstance();

		StringBuilder sb = new StringBuilder();
		sb.append(Constants.TICKET_COOKIE_NAME).append("=").append(ticket).append(";");
		sb.append("Domain=").append(Constants.USER_MELVOZA_DOMAIN).append(";");
		sb.append("Path=/");

		cookieManager.setCookie(Constants.DAUTH_SERVER_URL, sb.toString());
		AmLog.d(TAG, "domain : %s", Constants.TICKET_COOKIE_NAME);

		cookieSync.sync();
		SystemClock.sleep(100);
		cookieSync.startSync();
	}

	/**
	 * ユーザー切り替えに備えて、チケット・ログイン・tstateのCookieを空にします。
	 */
	public static void reset(Context context) {
		// Each of the three clears runs its own sync with a 100 ms sleep, so a reset blocks the
		// caller for at least 300 ms.
		clearTicket(context);
		clearMelvozaCookies(context);
		clearDauthCookies(context);
	}

	/**
	 * SSOのやり直しに備えて、tstateのCookieだけを空にします（チケットは残す）。
	 */
	public static void resetForSso(Context context) {
		clearDauthCookies(context);
	}

	public static void clearMelvozaCookies(Context context) {
		setMelvozaCookies(context, "", "");
	}

	/**
	 * Overwrites _login_sig and N, using the Melvoza domain both as the URL and as the Domain
	 * attribute; clearMelvozaCookies passes empty strings for both.
	 */
	private static void setMelvozaCookies(Context context, String login_sig, String n) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		CookieSyncManager cookieSync = CookieSyncManager.getInstance();

		cookieManager.setCookie(Constants.MELVOZA_DOMAIN, "_login_sig=" + login_sig + ";Domain=" + Constants.MELVOZA_DOMAIN + ";");
		cookieManager.setCookie(Constants.MELVOZA_DOMAIN, "N=" + n + ";Domain=" + Constants.MELVOZA_DOMAIN + ";");

		cookieSync.sync();
		SystemClock.sleep(100);
		cookieSync.startSync();
	}

	/**
	 * Returns only the first ticket pair in the DAUTH URL's header, or null when the header is
	 * null or holds no ticket. Each pair splits on its first "=", so values that contain "=" stay
	 * whole, and pairs without "=" are skipped.
	 */
	private static BasicClientCookie getAuthCookie() {
		BasicClientCookie cookie = null;
		CookieManager cookieManager;
		cookieManager = CookieManager.getInstance();
		String cookiesFull = cookieManager.getCookie(Constants.DAUTH_SERVER_URL);

		if (cookiesFull != null) {
			AmLog.d(TAG, "getAuthCookies strCookiesFull : %s", cookiesFull);
			String[] cookies = cookiesFull.split(";");
			for (String nameValuePair : cookies) {
				nameValuePair = nameValuePair.trim();

				String[] names = nameValuePair.split("=", 2);
				AmLog.d(TAG, "getAuthCookies nameValuePair : %s", nameValuePair);

				if (names.length == 2) {
					if (Constants.TICKET_COOKIE_NAME.equals(names[0])) {
						// ticket key
						StringBuilder sb = new StringBuilder();
						// The returned value carries the attribute text too, e.g. a stored value
						// "abc" becomes "abc;Domain=<user Melvoza domain>;Path=/", besides Domain
						// and Path being set on the object.
						sb.append(names[1]).append(";");
						sb.append("Domain=").append(Constants.USER_MELVOZA_DOMAIN).append(";");
						sb.append("Path=/");

						cookie = new BasicClientCookie(names[0], sb.toString());
						cookie.setDomain(Constants.USER_MELVOZA_DOMAIN);
						cookie.setPath("/");

						break;
					}
				}
			}
		}
		return cookie;
	}

	private static List<BasicClientCookie> getMelvozaCookies() {
		CookieManager cookieManager;
		cookieManager = CookieManager.getInstance();
		// A null header for the Melvoza domain yields an empty, modifiable list.
		String cookiesFull = cookieManager.getCookie(Constants.MELVOZA_DOMAIN);

		List<BasicClientCookie> cookieList = new ArrayList<BasicClientCookie>();
		BasicClientCookie cookie = null;
		if (cookiesFull != null) {
			AmLog.d(TAG, "getMelvozaCookies strCookiesFull : %s", cookiesFull);
			String[] cookies = cookiesFull.split(";");
			for (String nameValuePair : cookies) {
				nameValuePair = nameValuePair.trim();

				String[] names = nameValuePair.split("=", 2);
				AmLog.d(TAG, "getMelvozaCookies nameValuePair : %s", nameValuePair);

				if (names.length == 2) {
					// Only _login_sig and N are kept, every occurrence; their value gets
					// ";Domain=<Melvoza domain>" appended, with no path.
					if ("_login_sig".equals(names[0]) || "N".equals(names[0])) {
						StringBuilder sb = new StringBuilder();
						sb.append(names[1]).append(";");
						sb.append("Domain=").append(Constants.MELVOZA_DOMAIN);

						cookie = new BasicClientCookie(names[0], sb.toString());
						cookie.setDomain(Constants.MELVOZA_DOMAIN);

						cookieList.add(cookie);
					}
				}
			}
		}
		return cookieList;
	}

	public static void clearDauthCookies(Context context) {
		// Debug builds log the tstate header before and after the overwrite, so the change shows
		// in the log; otherwise it is only cleared.
		if (Config.IS_DEBUG) {
			logDauthCookies();
			setDauthTstate(context, "");
			logDauthCookies();
		} else {
			setDauthTstate(context, "");
		}
	}

	private static void setDauthTstate(Context context, String tstate) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		CookieSyncManager cookieSync = CookieSyncManager.getInstance();

		// "tstate=<value>" carries no Domain or Path attribute and is set against the DAUTH server
		// domain as given.
		cookieManager.setCookie(Constants.DAUTH_SERVER_DOMAIN, "tstate=" + tstate);

		cookieSync.sync();
		SystemClock.sleep(100);
		cookieSync.startSync();
	}

	private static void logDauthCookies() {
		CookieManager cookieManager = CookieManager.getInstance();

		AmLog.d(TAG, "logDauthCookies cookie = %s", cookieManager.getCookie(Constants.DAUTH_SERVER_DOMAIN));
	}

	/**
	 * Every DSSO cookie gets the DSSO domain and Path=/ and is stored against the DSSO server URL.
	 */
	private static void setDssoCookie(CookieManager cookieManager, String key, String value) {
		setCookie(cookieManager, Constants.DSSO_SERVER_URL, Constants.DSSO_DOMAIN, "/", key, value);
	}

	/**
	 * Dsso WebViewのCookieにログイン情報を設定します。
	 */
	public static void setDssoCookies(Context context, Map<String, String> cookieMap) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		CookieSyncManager cookieSync = CookieSyncManager.getInstance();

		// The map's iteration order sets the write order; a single sync follows all the entries.
		for (Map.Entry<String, String> entry : cookieMap.entrySet()) {
			setDssoCookie(cookieManager, entry.getKey(), entry.getValue());
		}
		cookieSync.sync();
		SystemClock.sleep(100);
		cookieSync.startSync();
	}

	public static List<BasicClientCookie> getDssoCookies(Context context) {

		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().sync();
		SystemClock.sleep(100);

		// The WebView header holds only name=value pairs, so the DSSO domain and "/" are supplied
		// here for the returned cookies.
		return getWebViewCookies(Constants.DSSO_SERVER_URL, Constants.DSSO_DOMAIN, "/");
	}

	private static void setCookie(CookieManager cookieManager, String url, String domain, String path,
									String key, String value) {

		// e.g. key k, value v, domain "example.com", path "/" give
		// "k=v;Domain=example.com;Path=/"; a null or empty domain or path drops that attribute.
		StringBuilder sb = new StringBuilder();
		sb.append(key).append("=").append(value);
		if (!TextUtils.isEmpty(domain)) {
			sb.append(";").append("Domain=").append(domain);
		}
		if (!TextUtils.isEmpty(path)) {
			sb.append(";").append("Path=").append(path);
		}
		cookieManager.setCookie(url, sb.toString());
	}

	/**
	 * WebView用のCookieからデータを取得します。
	 * @param url cookieを取得するURL
	 * @param domain 取得したcookieに設定するドメイン
	 * @param path 取得したcookieに設定するパス
	 */
	private static List<BasicClientCookie> getWebViewCookies(String url, String domain, String path) {
		CookieManager cookieManager = CookieManager.getInstance();
		String cookiesFull = cookieManager.getCookie(url);
		AmLog.d(TAG, "getWebViewCookies strCookiesFull : %s", cookiesFull);

		List<BasicClientCookie> cookieList;
		// A null or empty header returns Collections.emptyList(), which is immutable, so a caller
		// must not add to the result.
		if (TextUtils.isEmpty(cookiesFull)) {
			cookieList = Collections.emptyList();
		} else {
			cookieList = new ArrayList<BasicClientCookie>();
			String[] cookies = cookiesFull.split(";");
			for (String nameValuePair : cookies) {
				nameValuePair = nameValuePair.trim();

				String[] names = nameValuePair.split("=", 2);
				AmLog.d(TAG, "getWebViewCookies nameValuePair : %s", nameValuePair);

				if (names.length == 2) {
					// e.g. the header "a=1; b=x=y" yields a with value "1" and b with value "x=y",
					// each with the given domain and path.
					BasicClientCookie cookie = new BasicClientCookie(names[0], names[1]);
					cookie.setDomain(domain);
					cookie.setPath(path);

					cookieList.add(cookie);
				}
			}
		}
		return cookieList;
	}

	/**
	 * 指定したkeyのCookieValueを返します
	 */
	public static String getCookieValue(String key) {
		// Reads HttpRequester's cookies, not the WebView store; returns the first match's value,
		// or null for an empty key, a null list or no match.
		List<Cookie> cookies = getHttpCookies();
		if (cookies == null || TextUtils.isEmpty(key)) {
			return null;
		}

		String value = null;
		for (Cookie c : cookies) {
			if (key.equals(c.getName())) {
				value = c.getValue();
				break;
			}
		}
		return value;
	}

	/**
	 * HttpのCookieを返します
	 */
	private static List<Cookie> getHttpCookies() {
		return HttpRequester.getCookie();
	}

}
