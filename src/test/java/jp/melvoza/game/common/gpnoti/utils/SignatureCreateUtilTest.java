/*
 * Checks createCredentialForHttpHeader by undoing it. The header URL-decodes to three
 * colon-separated parts: the game id, the Base64 ciphertext of the secret and the Base64 IV. The
 * ciphertext decrypts with AES/CBC/PKCS5Padding under the first 16 characters of the game key.
 */
package jp.melvoza.game.common.gpnoti.utils;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.net.URLDecoder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureCreateUtilTest {

    @Test
    public void credentialCarriesGameIdAndSecretEncryptedWithTheKeyPrefix() throws Exception {
        // 20 characters, of which only the first 16 are used as the AES key, so the trailing TAIL
        // must not change the result.
        String gameKey = "0123456789abcdefTAIL";
        String header = SignatureCreateUtil.createCredentialForHttpHeader("game42", gameKey, "the-secret");

        // Base64 text never contains a colon, so a correct header splits into exactly three parts.
        String[] parts = URLDecoder.decode(header, "utf-8").split(":");
        assertEquals(3, parts.length);
        assertEquals("game42", parts[0]);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(), "AES"),
                new IvParameterSpec(Base64.decode(parts[2], Base64.DEFAULT)));
        assertEquals("the-secret", new String(cipher.doFinal(Base64.decode(parts[1], Base64.DEFAULT))));
    }
}
