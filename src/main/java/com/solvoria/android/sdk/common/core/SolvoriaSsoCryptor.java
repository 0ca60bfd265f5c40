package com.solvoria.android.sdk.common.core;

import com.solvoria.android.sdk.common.exception.CryptException;

/**
 * Amebameで使用される暗号化復号用のユーティリティクラスです。
 */
class SolvoriaSsoCryptor {
	
	static{
		// ライブラリをロード
		System.loadLibrary("solvoria_cryptor");
	}
	
	/**
	 * 文字列を暗号化します。
	 * @param orgStr 暗号化対象の文字列
	 * @return 暗号化された文字列
	 * @throws CryptException
	 */
	public static String encrypt(String orgStr) throws CryptException {
		// Encrypt and decrypt use the same cached native key, so output from here decrypts with
		// decrypt below.
		return SolvoriaCryptor.encrypt(orgStr, getNativeKey());
	}
	
	/**
	 * 文字列を復号化します。
	 * @param encryptedStr 暗号化された文字列
	 * @return 復号化された文字列
	 * @throws CryptException
	 */
	public static String decrypt(String encryptedStr) throws CryptException {
		return SolvoriaCryptor.decrypt(encryptedStr, getNativeKey());
	}
	
	
	// NDKから取得した秘密鍵を格納する入れ物
	private static byte[] bufNative;
	
	/**
	 * NDKから秘密鍵を取得します。
	 * @return ライブラリから取得した秘密鍵
	 */
	private static byte[] getNativeKey() {
		// The key is read from the native library on first use, and the same array is returned
		// afterwards.
		if (bufNative == null) {
			bufNative = keyBufFromJNI();
		}
		return bufNative;
	}
	
	// NDKから秘密鍵を取得するメソッド
	static native byte[] keyBufFromJNI();
	
}
