/*
 * Thin static facade over commons-lang3 StringUtils, so callers depend on one SDK class. Each
 * method forwards unchanged and keeps that library's null handling.
 */
package com.solvoria.android.sdk.common.util;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * 文字列ユーティリティ(commons-lang3 の StringUtils を使う)
 */
public class StringUtil {

	private StringUtil() {
	}

	public static boolean isBlank(String str) {
		return StringUtils.isBlank(str);
	}

	public static boolean isNotBlank(String str) {
		return StringUtils.isNotBlank(str);
	}

	public static String replace(String text, String searchString, String replacement) {
		return StringUtils.replace(text, searchString, replacement);
	}

	/**
	 * 文字列の集合を区切り文字でつなげる。
	 */
	public static String combineStringCollection(Collection<String> collection, String separator) {
		// StringUtils.join returns null for a null collection and treats null elements as empty
		// strings.
		return StringUtils.join(collection, separator);
	}
}
