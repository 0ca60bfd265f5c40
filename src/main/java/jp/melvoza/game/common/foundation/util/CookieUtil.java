/*
 * Finds the value of one named cookie for a URL by parsing the WebView CookieManager's
 * "name=value; name2=value2" string. It returns "" when the name is empty, no cookies exist, or no
 * entry with that name carries a value.
 */
package jp.melvoza.game.common.foundation.util;

import android.text.TextUtils;
import android.webkit.CookieManager;

public class CookieUtil {

    /**
     * CookieManagerからCookieを取得する
     *
     * @param cookieName Cookie名
     * @param url        URL
     * @return Cookie値
     */
    public static String getCookie(String cookieName, String url) {
        String ret = "";
        if (TextUtils.isEmpty(cookieName)) {
            return ret;
        }

        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(url);

        if (TextUtils.isEmpty(cookies)) {
            return ret;
        }

        // Names are trimmed after splitting, so in "a=1; b=2" the entry " b=2" still matches "b"
        // and yields "2".
        String[] aryCookie = cookies.split(";");
        for (String strCookie : aryCookie) {
            // Only the first "=" separates name and value: "a=b=c" returns "b=c".
            String[] aryCookieParts = strCookie.split("=", 2);

            String strCookieName = aryCookieParts[0].trim();
            //Valueがある場合のみ返す
            if (cookieName.equals(strCookieName) && aryCookieParts.length >= 2) {
                ret = aryCookieParts[1].trim();
                // The first matching entry that has a value wins; for "a; a=2" the bare "a" is
                // passed over and "2" is returned.
                break;
            }
        }

        return ret;
    }

    /**
     * Private constructor keeps this static helper from being instantiated.
     */
    private CookieUtil() {
    }

}
