/*
 * Appends one key=value parameter to an http or https URL, keeping any existing query before it
 * and any fragment after it. addQuery validates the input with java.net.URL and with regex counts
 * from countStr, then rebuilds the string as base, "?", old query, new parameter and fragment.
 */
package jp.co.cyberagent.camp.util.format.url;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cyberagent.camp.util.format.url.exception.InvalidUrlException;

public class UrlProcessor {
	private UrlProcessor(){}
	
	/**
	 * 対象URLに対し、クエリ情報を追加する
	 * @param targetUrl 加工されるURL
	 * @param key 追加するクエリのキー情報
	 * @param value 追加するクエリの値
	 * @return 加工結果
	 * @throws InvalidUrlException 不正なURLの場合
	 */
	public static String addQuery(String targetUrl, String key, String value) throws InvalidUrlException{
		
		// http/https以外のスキームは不正
		if (!targetUrl.startsWith("http:") 
				&& !targetUrl.startsWith("https:")) throw new InvalidUrlException();
		
		URL url = null;
		try {
			url = new URL(targetUrl);
		} catch (MalformedURLException e) {
			throw new InvalidUrlException();
		}
		
		
		// countStr takes a regex, so "?" must be escaped; URLs with more than one "?" or more than
		// one "#" are refused.
		if (countStr(targetUrl, "\\?") > 1) {
			throw new InvalidUrlException();
		}
		
		if (countStr(targetUrl, "#") > 1) {
			throw new InvalidUrlException();
		}
		
		// Refuses a parameter with an empty name right after "?" or "&", as in "?=1" or "a=1&=2".
		if (countStr(targetUrl, "\\?=") > 0) {
			throw new InvalidUrlException();
		}
		
		if (countStr(targetUrl, "&=") > 0) {
			throw new InvalidUrlException();
		}
		
		String query = url.getQuery();
		
		String targetNoneQuery = targetUrl.replace("?", "");
		
		if (query != null && query.length() > 0) {
			int queryIndex = targetUrl.indexOf("?");
			targetNoneQuery = targetNoneQuery.substring(0, queryIndex) + targetNoneQuery.substring(queryIndex + query.length());
			// Trimming edge "&" keeps the later join from producing "&&".
			if (query.startsWith("&")) query = query.substring(1);
			if (query.endsWith("&")) query = query.substring(0, query.length() - 1);
		}
		
		String ref = url.getRef();
		// With no fragment, any "#" is stripped, so a trailing empty "#" is dropped.
		String targetNoneRefQuery = targetNoneQuery.replace("#", "");
		// Only the fragment after the "#" at the end is removed.
		if(ref != null && ref.length() > 0) targetNoneRefQuery = targetNoneQuery.substring(0, targetNoneQuery.indexOf("#"));
		
		String resultUrl = targetNoneRefQuery + "?";
		
		if (query != null && query.length() > 0) {
			resultUrl += (query + "&");
		}
		resultUrl += (key + "=" + value);
		
		if (ref != null && ref.length() > 0) {
			resultUrl += ("#" + ref);
		}
		
		return resultUrl;
	}
	
	/**
	 * 対象文字列から特定文字と一致する値の出現数を数える
	 * @param patternStr 対象文字列
	 * @param regex 特定文字
	 * @return 特定文字と一致する値の出現数
	 */
	private static int countStr(String patternStr, String regex){
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(patternStr);

		int count = 0;

		while (matcher.find()) {
		    count++;
		}
		
		return count;
	}
}
