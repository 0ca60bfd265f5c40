package com.solvoria.android.sdk.common.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlParamUtil {
	/**
	 *urlクエリーから、指定パラメタを抜き取ります.
	 *
	 * @param url
	 * @return Map<String, String> ＝
	 */
	public static Map<String, String> parseQueryParams(String url) {
		Map<String, String> map = new HashMap<String, String>();
		// Only the first "?" is used. Pairs are split on "=", so "a=b=c" gives key "a" with value
		// null, and "a" alone also maps to null.
		if (url.indexOf("?") != -1) {
			String param = url.substring(url.indexOf("?") + 1);
			String[] params = param.split("&");
			for (String aParam : params) {
				String[] subParams = aParam.split("=");
				// String.split always returns non-null; "=x" yields key "".
				if (subParams != null && subParams.length != 0) {
					String key = subParams[0];
					String val = null;
					if (subParams.length == 2) {
						val = subParams[1];
					}
					map.put(key, val);
				}
			}
		}
		return map;
	}

	/**
	 * urlのフラグメントとクエリーから、パラメタを抜き取ります.
	 *
	 * @param url
	 * @return Map<String, String> ＝
	 */
	public static Map<String, String> parseAllParams(String url) {
		// Fragment params are stored first, so a key found in both places takes the query value.
		Map<String, String> map = new HashMap<String, String>();
		if (url.indexOf("#") != -1) {
			String param = url.substring(url.indexOf("#") + 1);
			// Handles URLs with the "#" before the "?", e.g. "x#a=1?b=2" gives the fragment "a=1".
			if (param.indexOf("?") != -1) {
				param = param.substring(0, param.indexOf("?"));
			}
			String[] params = param.split("&");
			for (String aParam : params) {
				String[] subParams = aParam.split("=");
				if (subParams != null && subParams.length != 0) {
					String key = subParams[0];
					String val = null;
					if (subParams.length == 2) {
						val = subParams[1];
					}
					map.put(key, val);
				}
			}
		}
		if (url.indexOf("?") != -1) {
			String param = url.substring(url.indexOf("?") + 1);
			if (param.indexOf("#") != -1) {
				param = param.substring(0, param.indexOf("#"));
			}
			String[] params = param.split("&");
			for (String aParam : params) {
				String[] subParams = aParam.split("=");
				if (subParams != null && subParams.length != 0) {
					String key = subParams[0];
					String val = null;
					if (subParams.length == 2) {
						val = subParams[1];
					}
					map.put(key, val);
				}
			}
		}
		return map;
	}

	public static String replaceQueryParam(String url, String pName, String pValue) {
		// 0文字の場合
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		String res = url;
		// 初期化処理
		StringBuffer sbuff = new StringBuffer();
		// pName goes into the regex without quoting, so regex metacharacters in it change the
		// match.
		sbuff.append("(.*)((?<=[\\?&])");
		sbuff.append(pName);
		// Groups: 1 is the text before, 2 is "name=", 3 is the current value, and 4 is the rest of
		// the URL.
		sbuff.append("=)([^\\?&=]*)(.*)");
		Pattern p = Pattern.compile(sbuff.toString());
		Matcher m = p.matcher(url);
		boolean b = m.find();
		// パラメタが無い場合は追加する
		if (!b) {
			sbuff = new StringBuffer(res);
			sbuff.append(res.contains("?") ? "&" : "?");
			sbuff.append(pName);
			sbuff.append('=');
			sbuff.append(pValue);
			res = sbuff.toString();
		} else {
			// 値が異なる場合のみ置き換える
			if (!pValue.equals(m.group(3))) {
				sbuff = new StringBuffer(m.group(1));
				sbuff.append(m.group(2));
				sbuff.append(pValue);
				sbuff.append(m.group(4));
				res = sbuff.toString();
			}
		}
		return res;
	}
}
