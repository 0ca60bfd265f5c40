package jp.co.cyberagent.camp.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 文字列ユーティリティ
 */
public final class StringUtils {

	private StringUtils() {}

	/**
	 * null または空文字か
	 * @param str 対象文字列
	 * @return true : null または空文字
	 */
	public static boolean isEmpty(final String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * クエリパラメータ値を UTF-8 で URL エンコードする。null は空文字になる。
	 * @param str 対象文字列
	 * @return エンコード済み文字列
	 */
	public static String encodeParameter(final String str) {
		// Null and "" both return "" without calling the encoder.
		if (isEmpty(str)) {
			return "";
		}
		try {
			// This is form encoding, so spaces become "+": "a b&c" encodes to "a+b%26c".
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch is not expected to run.
			return "";
		}
	}
}
