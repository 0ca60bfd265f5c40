/*
 * Builds an HMAC-SHA1 tamper-detection token from a secret key and a list of values. createToken
 * turns each value into bytes through convertObjectToByteArray, feeds them into the MAC in
 * argument order, and returns the Base64 digest with a trailing newline removed. The same values
 * in a different order give a different token.
 */
package com.solvoria.android.sdk.common.game;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.arnx.jsonic.JSON;

/**
 * アプリ同士のやり取りに使う改竄検知用のトークンの作成クラスです。
 */
public class SecretTokenCreator {

	/** アルゴリズムです。 */
	private static final String ALGORITHM = "HmacSHA1";

	private SecretTokenCreator(){}

	/**
	 * 作成します。
	 *
	 * @param secretKey 秘密鍵です。
	 * @param params 改竄を検知するためにトークンにハッシュ化するパラメタのリストです。
	 * @return 作成されたトークンです
	 */
	public static final String createToken(String secretKey, Object... params) {
		try{
			// A null secretKey throws NullPointerException here, which the catch below wraps in a
			// RuntimeException, like any other failure in this block.
			Key key = new SecretKeySpec(secretKey.getBytes("UTF-8"), ALGORITHM);
			Mac mac = Mac.getInstance(key.getAlgorithm());
			mac.init(key);
			// With null or no params, the MAC covers zero bytes, so the token depends on the key
			// alone.
			if (params != null && 0 != params.length) {
				for (Object param : params) {
					mac.update(convertObjectToByteArray(param));
				}
			}
			// Flag 0 is Base64.DEFAULT, which ends the output with a newline. A 20-byte SHA1 MAC
			// encodes to 28 characters plus that newline.
			String retBase64 = Base64.encodeToString(mac.doFinal(), 0);
			// Only the last character is checked, so at most one trailing newline is dropped.
			if (retBase64.substring(retBase64.length() - 1, retBase64.length()).equals("\n")) {
				retBase64 = retBase64.substring(0, retBase64.length() - 1);
			}
			return retBase64;
		} catch (Exception e) {
			throw new RuntimeException("秘密鍵を使った改竄検知用のトークンを作成に失敗しました。", e);
		}
	}

	/**
	 * Maps a param to the bytes fed into the MAC. Null becomes a single zero byte, and a byte[] is
	 * used as is. Everything else is turned into a string and UTF-8 encoded.
	 */
	private static byte[] convertObjectToByteArray(Object obj) {
		byte[] ret = null;
		if (obj == null) {
			ret = new byte[] {0};
		} else if (obj instanceof byte[]) {
			ret = (byte[]) obj;
		} else {
			String retStr;
			// Arrays use Arrays.toString; for example, int[]{1,2} becomes "[1, 2]". For Object[],
			// each element's toString is used.
			if (obj instanceof boolean[]) {
				retStr = Arrays.toString((boolean[])obj);
			} else if (obj instanceof char[]) {
				retStr = Arrays.toString((char[])obj);
			} else if (obj instanceof short[]) {
				retStr = Arrays.toString((short[])obj);
			} else if (obj instanceof int[]) {
				retStr = Arrays.toString((int[])obj);
			} else if (obj instanceof long[]) {
				retStr = Arrays.toString((long[])obj);
			} else if (obj instanceof float[]) {
				retStr = Arrays.toString((float[])obj);
			} else if (obj instanceof double[]) {
				retStr = Arrays.toString((double[])obj);
			} else if (obj instanceof Object[]) {
				retStr = Arrays.toString((Object[])obj);
			} else if (obj instanceof Boolean || obj instanceof Character || obj instanceof Short ||
					obj instanceof Integer || obj instanceof Long ||
					obj instanceof Float || obj instanceof Double || obj instanceof String) {
				retStr = obj.toString();
			} else if (obj instanceof Date) {
				// Dates become epoch milliseconds, so the bytes do not depend on time zone or
				// locale formatting.
				retStr = String.valueOf(((Date)obj).getTime());
			} else if (obj instanceof Timestamp) {
				retStr = String.valueOf(((Timestamp)obj).getTime());
			} else {
				// Any other type is JSON-encoded with JSONIC, so its token bytes depend on that
				// encoding.
				retStr = JSON.encode(obj);
			}
			try {
				ret = retStr.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("文字列をバイト配列に変換するのに失敗しました。", e);
			}
		}
		return ret;
	}
}
