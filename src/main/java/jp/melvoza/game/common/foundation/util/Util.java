/*
 * String and debug helpers. getMarketUrl builds a store URL by chaining addParamToUrl, which
 * appends URL-encoded query parameters. getParamFromUrl scans a URL with a regex for one
 * name=value pair, and toString dumps an object's no-argument getters reflectively, recursing into
 * nested objects.
 */
package jp.melvoza.game.common.foundation.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    /**
     * インスタンス化禁止
     */
    private Util() {};

    /**
     * URLエンコードの文字コード
     */
    private static final String ENCODE = "UTF-8";

    /**
     * マーケットURL作成
     * @param packageName パッケージ名
     * @return マーケットのURL
     */
    public static String getMarketUrl(String packageName) {
        return getMarketUrl(packageName, null);
    }

    /**
     * マーケットURL作成
     * @param packageName パッケージ名
     * @param referrer リファラー
     * @return マーケットのURL
     */
    public static String getMarketUrl(String packageName, String referrer) {
        String marketUrl = "market://details";
        marketUrl = addParamToUrl(marketUrl, "id", packageName);
        if (!TextUtils.isEmpty(referrer)) {
            marketUrl = addParamToUrl(marketUrl, "referrer", referrer);
        }
        return marketUrl;
    }

    /**
     * 渡されたURLにURLエンコードしたパラメータを付与する
     * @param url URL
     * @param paramName パラメータ名
     * @param value パラメータ値
     * @return  URL
     */
    public static String addParamToUrl(String url, String paramName, String value) {
        String ret = url;

        // 既存のパラメータがあるか確認
        ret += (ret.indexOf("?") < 0) ? "?" : "&";
        // URL引数としてつなげる
        ret += paramName + "=";
        try {
            // URLEncoder encodes a space as "+", so "a b" is appended as "a+b".
            ret += URLEncoder.encode(value, ENCODE);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this raw-value fallback is
            // not expected to run.
            ret += value;
        }

        return ret;
    }

    /**
     * Captures name=value pairs delimited by ?, # or &, where neither side may contain =, ?, & or
     * #.
     */
    private static final Pattern PAT_GET_URL = Pattern.compile("[\\?#&]?([^=\\?&#]*=[^=\\?&#]*)[\\&#]?");

    /**
     * URLからパラメータを取得する
     * @param url URL
     * @param paramName パラメータ名称
     * @return 値
     */
    public static String getParamFromUrl(String url, String paramName) {
        String ret;

        Matcher mat = PAT_GET_URL.matcher(url);
        while (mat.find()) {
            String param = mat.group(1);
            // A pair with an empty value such as "a=" splits to one element and is skipped; values
            // are returned still percent-encoded, e.g. "?a=1&b=x%20y" with "b" gives "x%20y".
            String[] keyVal = param.split("=");
            if (keyVal.length < 2) {
                continue;
            }

            String key = keyVal[0];
            if (!paramName.equals(key)) {
                continue;
            }

            ret = keyVal[1];
            if (TextUtils.isEmpty(ret)) {
                ret = "";
            }

            return ret;
        }

        // No matching name with a value gives "".
        ret = "";
        return ret;
    }

    /**
     * オブジェクトの中身をString出力する(デバッグなどで使用)
     * @param obj オブジェクト
     * @return String出力結果
     */
    public static String toString(Object obj) {
        if (obj == null) {
            return "null";
        }
        String ret = "";

        // getDeclaredMethods lists only the object's own class, not inherited methods, in no fixed
        // order, so the output order can vary.
        List<Method> mets = new ArrayList<Method>(Arrays.asList(obj.getClass().getDeclaredMethods()));
        Iterator<Method> itr = mets.iterator();
        while (itr.hasNext()) {
            Method met = itr.next();
            String metName = met.getName(); // メソッドの名前を取得
            // イニシャルが「get」か？
            if (!metName.startsWith("get")) {
                continue;
            }
            Class<?>[] paramType = met.getParameterTypes(); // メソッドの引数の型を取得
            if (paramType.length > 0) {
                continue;
            }

            // replace removes every "get", not just the prefix, so "getTarget" is labeled "Tar".
            metName = metName.replace("get", "");

            Object valueObj = null;
            try {
                // Any invocation failure, such as a private getter, leaves the value null and it
                // prints as "null".
                valueObj = met.invoke(obj);
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            }

            if (valueObj == null) {
                valueObj = "null";
            } else if (!(valueObj instanceof String || valueObj instanceof Long || valueObj instanceof Integer || valueObj instanceof Boolean)) {
                ret += metName + ":{" + Util.toString(valueObj) + "} ";
                continue;
            }
            ret += metName + ":" + valueObj.toString() + " ";
        }

        return ret;
    }
}
