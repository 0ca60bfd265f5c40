package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.exception.CryptException;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.ResourceUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Browser SSO crypto: the app makes a session (client) key, hands it to the SSO server as a
 * cookie, and gets back the token encrypted with the app-info key and that client key. The
 * app-info values are read from the solvoria settings APP_INFO2 ... APP_INFO10 (null if unset).
 */
class CryptoHelper {

    static final String TAG = CryptoHelper.class.getSimpleName();

    /** The cookie that carries the client key to the SSO server. */
    static final String CLIENT_KEY_COOKIE = "client_key";

    private CryptoHelper() {
    }

    static String getAppInfo2() {
        return getAppInfo("APP_INFO2");
    }

    static String getAppInfo5() {
        return getAppInfo("APP_INFO5");
    }

    static String getAppInfo6() {
        return getAppInfo("APP_INFO6");
    }

    static String getAppInfo8() {
        return getAppInfo("APP_INFO8");
    }

    static String getAppInfo9() {
        return getAppInfo("APP_INFO9");
    }

    static String getAppInfo10() {
        return getAppInfo("APP_INFO10");
    }

    private static String getAppInfo(String key) {
        return ResourceUtil.getStringOrNull(ResourceBundleProvider.getResourceBundle("solvoria"), key);
    }

    /**
     * Gives 16 random bytes as 32 lowercase hex digits.
     */
    static String generateSessionKey() {
        return AesCipher.toHex(AesCipher.randomBytes(16));
    }

    static Map<String, String> buildRequestParams(String clientKey) {
        Map<String, String> params = new HashMap<String, String>();
        // The map key is the cookie name, so the parameter and the cookie always match.
        params.put(CLIENT_KEY_COOKIE, clientKey);
        return params;
    }

    /**
     * Decrypts a hex AES token whose key is the first 16 bytes of SHA-256(key + clientKey);
     * null when it cannot be decrypted.
     */
    static String decryptAesHex(String hexToken, String key, String clientKey) {
        try {
            // The key and clientKey are joined before hashing, so both sides must join them in the
            // same order. A null string joins as the text "null".
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((key + clientKey).getBytes(StandardCharsets.UTF_8));
            // Only the first 16 of the 32 digest bytes are kept, giving a 128-bit AES key.
            byte[] plain = AesCipher.crypt(Cipher.DECRYPT_MODE, Arrays.copyOf(digest, 16), AesCipher.fromHex(hexToken));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (NoSuchAlgorithmException e) {
            AmLog.e(TAG, e);
        } catch (CryptException e) {
            AmLog.e(TAG, e);
        } catch (RuntimeException e) {
            AmLog.e(TAG, e);
        }
        return null;
    }
}
