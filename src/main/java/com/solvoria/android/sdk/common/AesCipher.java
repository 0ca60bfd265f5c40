/*
 * Encrypts and decrypts short strings with AES and carries them as lowercase hex text. encrypt and
 * decrypt both take the process-wide key from getDefaultKey and pass it to the IV-based crypt.
 * encrypt puts a 32-hex-digit IV in front of the cipher text, and decrypt splits the text at that
 * same offset. The hex helpers turn each byte into exactly two characters, so offsets in hex text
 * are twice the byte counts.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.exception.CryptException;
import com.solvoria.android.sdk.common.util.ResourceUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the stored token and user id, as hex text: CBC with a fresh random IV, written before
 * the cipher text. The key is the solvoria setting CIPHER_KEY (32 hex digits); without it a key is
 * generated once per process.
 */
class AesCipher {

    /**
     * Cached key, filled on the first getDefaultKey call and reused for the rest of the process.
     */
    private static byte[] sDefaultKey;

    private AesCipher() {
    }

    /**
     * Synchronized so that two threads making the first call at once cannot create two different
     * random keys. If the setting is missing, the 16 random bytes become the key until the process
     * ends.
     */
    static synchronized byte[] getDefaultKey() {
        if (sDefaultKey == null) {
            String hex = ResourceUtil.getStringOrNull(ResourceBundleProvider.getResourceBundle("solvoria"), "CIPHER_KEY");
            sDefaultKey = hex != null ? fromHex(hex) : randomBytes(16);
        }
        return sDefaultKey;
    }

    static String encrypt(String source) throws CryptException {
        // A new 16-byte IV on every call means the same source encrypts to different text each
        // time.
        byte[] iv = randomBytes(16);
        // A 5-byte UTF-8 source pads to one 16-byte block, so the result is 32 + 32 = 64 hex
        // characters. A 16-byte source gains a whole padding block and gives 32 + 64.
        return toHex(iv) + toHex(crypt(Cipher.ENCRYPT_MODE, getDefaultKey(), iv, source.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String hex) throws CryptException {
        // Input shorter than 32 characters makes substring throw StringIndexOutOfBoundsException,
        // not CryptException. A wrong key or damaged padding fails in doFinal and comes back as
        // CryptException.
        return new String(crypt(Cipher.DECRYPT_MODE, getDefaultKey(), fromHex(hex.substring(0, 32)), fromHex(hex.substring(32))), StandardCharsets.UTF_8);
    }

    static byte[] crypt(int mode, byte[] key, byte[] iv, byte[] data) throws CryptException {
        try {
            Cipher cipher = Cipher.getInstance(getAesCbcPkcs5Transformation());
            cipher.init(mode, new SecretKeySpec(key, getAesAlgorithm()), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new CryptException(e);
        } catch (IllegalArgumentException e) {
            throw new CryptException(e);
        }
    }

    static byte[] crypt(int mode, byte[] key, byte[] data) throws CryptException {
        try {
            // With the bare "AES" name, the provider's default mode and padding apply and no IV is
            // used.
            Cipher cipher = Cipher.getInstance(getAesAlgorithm());
            cipher.init(mode, new SecretKeySpec(key, getAesAlgorithm()));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new CryptException(e);
        } catch (IllegalArgumentException e) {
            throw new CryptException(e);
        }
    }

    static String getAesAlgorithm() {
        return "AES";
    }

    static String getAesCbcPkcs5Transformation() {
        return "AES/CBC/PKCS5Padding";
    }

    static String getAesCbcIso10126Transformation() {
        return "AES/CBC/ISO10126Padding";
    }

    static String getDesAlgorithm() {
        return "DES";
    }

    static String getDesTransformation() {
        return "DES/CBC/PKCS5Padding";
    }

    static String getBlowfishAlgorithm() {
        return "Blowfish";
    }

    static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops negative bytes from sign-extending, so byte -1 becomes 255
            // and then "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static byte[] fromHex(String hex) {
        // Two characters make one byte, so an odd final character is ignored. A non-hex pair
        // throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
