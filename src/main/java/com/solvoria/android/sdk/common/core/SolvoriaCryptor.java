/*
 * Provides static helpers for AES encryption and decryption, hex encoding, message digests and
 * random alphanumeric strings. The String overloads convert text to bytes in a charset (UTF-8 by
 * default), run the byte-level AES method and return lowercase hex; decryption reverses that chain
 * from hex back to text. Overloads without a key take one from the bundled native library, which
 * the static block loads and getNativeKey caches after the first JNI call. Null input returns
 * null, and checked JCE exceptions are wrapped in CryptException.
 */
package com.solvoria.android.sdk.common.core;

import com.solvoria.android.sdk.common.exception.CryptException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

class SolvoriaCryptor {

	static {
		// Runs on first use of the class. If the library cannot be loaded, initialization fails
		// with UnsatisfiedLinkError and no method here is reachable, not even hashing.
		System.loadLibrary("solvoria_cryptor");
	}
	
	/** デフォルト文字コード */
	private final static String defaultCharsetName = "UTF-8";
	
	/** 暗号化キーアルゴリズム */
	private final static String transformation = "AES";
	
	/** AESのデフォルト暗号化キーNative */
	private static byte[] bufNative = null;
	
	/**
	 * 暗号化キーを生成する
	 */
	public static byte[] generateKey() throws NoSuchAlgorithmException, IllegalStateException{
		
		KeyGenerator keyGen = KeyGenerator.getInstance(transformation);
		// 128 bits gives a 16-byte raw key, which the encrypt and decrypt overloads accept through
		// SecretKeySpec.
		keyGen.init(128);
		Key key = keyGen.generateKey();
		
		return key.getEncoded();
	}
	
	public static byte[] encrypt(byte[] source)throws CryptException{
		byte[] key = getNativeKey();
		return encrypt(source, key);
	}
	
	public static byte[] encrypt(byte[] source, byte[] key)throws CryptException{
		
		// A null source returns null, but a null or empty key makes SecretKeySpec throw
		// IllegalArgumentException, which is not wrapped.
		if(source == null){
			return null;
		}
		
		SecretKeySpec secretKey = new SecretKeySpec(key, transformation);
		
		byte[] result;
		try {
			
			// AES暗号化
			Cipher cipher  = Cipher.getInstance(transformation);
			// Cipher.getInstance receives only "AES", so mode and padding are the provider's
			// defaults; decryption uses the same name, which keeps the two paired.
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			result = cipher.doFinal(source);			
		} catch (NoSuchAlgorithmException e) {
			throw new CryptException(e);
		} catch (NoSuchPaddingException e) {
			throw new CryptException(e);
		} catch (InvalidKeyException e) {
			throw new CryptException(e);
		} catch (IllegalBlockSizeException e) {
			throw new CryptException(e);
		} catch (BadPaddingException e) {
			throw new CryptException(e);
		}
		return result;
	}

	public static String encrypt(String source)throws CryptException{
		return encrypt(source, defaultCharsetName);
	}
	
	public static String encrypt(String source, String charsetName)throws CryptException{
		byte[] key = getNativeKey();
		return encrypt(source, charsetName, key);
	}
	
	public static String encrypt(String source, byte[] key)throws CryptException{
		return encrypt(source, defaultCharsetName, key);
	}
	
	public static String encrypt(String source, String charsetName, byte[] key)throws CryptException{

        String result;
		if(source == null){
			return null;
		}
		
		try {
			byte[] encrypted = encrypt(source.getBytes(charsetName), key);
			// The hex text is twice the byte length; for example, 16 encrypted bytes become 32
			// characters.
			result = toHexString(encrypted);
		} catch (UnsupportedEncodingException e) {
			throw new CryptException(e);
		}
		
		return result;
	}
	
	public static String decrypt(String encrypted)throws CryptException{
		return decrypt(encrypted, defaultCharsetName);
	}
	
	public static String decrypt(String encrypted, String charsetName)throws CryptException{
		byte[] key = getNativeKey();
		return decrypt(encrypted, charsetName, key);
	}
	
	public static String decrypt(String encrypted, byte[] key)throws CryptException{
		return decrypt(encrypted, defaultCharsetName, key);
	}
	
	public static String decrypt(String encrypted, String charsetName, byte[] key)throws CryptException{
		
        String result;
		if(encrypted == null){
			return null;
		}
		
		// Malformed hex throws NumberFormatException or StringIndexOutOfBoundsException from
		// toByteArray, not CryptException.
		byte[] encByte = toByteArray(encrypted);
		byte[] decrypted = decrypt(encByte, key);
		
		try {
			// Must use the charset that encryption used; otherwise non-ASCII text decodes to
			// different characters.
			result = new String(decrypted, charsetName);
		} catch (UnsupportedEncodingException e) {
			throw new CryptException(e);
		}
		
		return result;
	}
	
	public static byte[] decrypt(byte[] encrypted)throws CryptException{
		byte[] key = getNativeKey();
		return decrypt(encrypted, key);
	}
	
	public static byte[] decrypt(byte[] encrypted, byte[] key)throws CryptException{
		
		byte[] result;
		if(encrypted == null){
			return null;
		}
		
		SecretKeySpec secretKey = new SecretKeySpec(key, transformation);
		
		try {
			// AES復号
			Cipher cipher  = Cipher.getInstance(transformation);
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			result =  cipher.doFinal(encrypted);
		} catch (NoSuchAlgorithmException e) {
			throw new CryptException(e);
		} catch (NoSuchPaddingException e) {
			throw new CryptException(e);
		} catch (InvalidKeyException e) {
			throw new CryptException(e);
		} catch (IllegalBlockSizeException e) {
			throw new CryptException(e);
		} catch (BadPaddingException e) {
			throw new CryptException(e);
		}
		return result;
	}
	
	public static String md5(String str)throws NoSuchAlgorithmException{
		return hash("MD5", str);
	}

	public static String sha1(String str)throws NoSuchAlgorithmException{
		return hash("SHA1", str);
	}

	public static String hash(String algorithm, String str)throws NoSuchAlgorithmException{
		String result;
		if(str == null){
			return null;
		}
		MessageDigest md = MessageDigest.getInstance(algorithm);
	    // getBytes() uses the platform default charset, unlike the UTF-8 default of the encrypt
	    // methods.
	    md.update(str.getBytes());
	    byte[] digest = md.digest();
	    result = toHexString(digest);
	    return result;
	}
	
	public static final String toHexString(byte[] bytes) {
		
	    StringBuffer buf = new StringBuffer();
	    
		for (int i = 0; i < bytes.length; i++) {
			// Masking turns the signed byte into 0..255: byte -1 becomes 255 and "ff", and byte 10
			// becomes "a", padded to "0a" so every byte takes two characters.
			String tmp = Integer.toHexString(bytes[i] & 0xff);
			if (tmp.length() == 1) {
				buf.append('0').append(tmp);
			} else {
				buf.append(tmp);
			}
	    }
		return buf.toString();
	}
	
	public static final byte[] toByteArray(String hexStr) {
		// Expects an even-length string. Each pair is parsed in base 16 and narrowed to a byte, so
		// "0aff" gives {10, -1}.
		byte[] buf = new byte[hexStr.length() / 2];
		for (int i = 0; i < hexStr.length(); i += 2) {
			String tmp = hexStr.substring(i, i + 2);
			int value = Integer.parseInt(tmp, 16);
			buf[i / 2] = new Integer(value).byteValue();
		}
		return buf;
	}
	
	public final static String random(int length){
		if(1 <= length){
			
			int startchar = (int) ' ';
			int endchar = (int) '{';
			// Candidates run from ' ' (32) up to 'z' (122), since nextInt(91) yields 0..90; only
			// letters and digits are kept.
			int gap = endchar - startchar;
			char[] buf = new char[length];
			
			
			int n = length;
			Random rnd;
			char c;
			
			// 末尾から順に英数字を埋めていく
			while (n-- != 0) {
				
				rnd = new Random();
				c = ((char) (rnd.nextInt(gap) + startchar));
				
				if (Character.isLetter(c) || Character.isDigit(c)) {
					if ((c >= 56320) && (c <= 57343)) {
						if (n == 0){
							n++;
						} else {
							buf[n] = c;
							n--;
							buf[n] = ((char) (rnd.nextInt(128) + 55296));
						}
					} else if ((c >= 55296) && (c <= 56191)) {
						if(n == 0) {
							n++;
						} else {
							buf[n] = ((char) (rnd.nextInt(128) + 56320));
							n--;
							buf[n] = c;
						}
					} else if ((c < 56192) || (c > 56319)) {
						buf[n] = c;
					} else {
						n++;
					}
				} else {
					// A rejected candidate undoes the loop's decrement, so the same slot is drawn
					// again. Slots fill from the end; for example, length 3 fills buf[2], buf[1],
					// then buf[0].
					n++;
				}
			}
			return new String(buf);
		}else{
			// A zero or negative length returns an empty string.
			return "";
		}
	}
	
	private static byte[] getNativeKey() {
		
		// The first call fetches the key over JNI and later calls reuse that array. Callers
		// receive the cached array itself and must not modify it.
		if(bufNative == null) {
			bufNative = keyBufFromJNI();
		}
		
		return bufNative;
	}
	
	/**
	 * Implemented in the library loaded by the static block.
	 */
	static native byte[] keyBufFromJNI();
	
}
