/*
 * Builds the two signatures sent with SDK requests. One is an AES-encrypted credential for the
 * GP-NOTIFICATION-CREDENTIAL header. The other is an HMAC-SHA1 game token that embeds a random
 * nonce and the current time, so each call yields a different token.
 */
package jp.melvoza.game.common.gpnoti.utils;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.Key;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * SDKが内部的に利用するシグネチャ情報の作成Util
 * 
 */
public class SignatureCreateUtil {

	private SignatureCreateUtil() {
	}

	public static final String CREDENTIAL_HEADER_KEY = "GP-NOTIFICATION-CREDENTIAL";

	/**
	 * HTTPヘッダーCredential情報の作成
	 * 
	 * @param gameId ゲームコード
	 * @param gameKey 先頭16文字を暗号化キーとして使うゲームキー
	 * @param gameSecret 暗号化するゲームシークレット
	 * @return URLエンコード済みのCredential文字列
	 * @throws Exception 暗号化またはエンコードに失敗した場合
	 */
	public static String createCredentialForHttpHeader(String gameId,
			String gameKey, String gameSecret) throws Exception {
		// AES/CBC/PKCS5Padding、IVは暗号化のたびに生成される

		String keyText = gameKey.substring(0, "1234567890ABCDEF".length());

		// 暗号化用キーの作成
		Key secretKeySpec = new SecretKeySpec(keyText.getBytes(), "AES");

		// AES/CBC/PKCS5Paddingで暗号を作成
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// No IV is passed, so the cipher picks a random one; it is read back with getIV and sent
		// with the ciphertext. The key is the first 16 characters of gameKey, and a shorter
		// gameKey makes substring throw.
		cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

		// 暗号化
		byte[] databyte = cipher.doFinal(gameSecret.getBytes());

		// Base64エンコード。それぞれの項目間の”:”は後で追加するのでここでは入れない
		String encData = Base64.encodeToString(databyte, Base64.DEFAULT);
		// Base64.DEFAULT ends its output with a newline, which the URL encoding below carries into
		// the header value; createGameToken uses NO_WRAP instead.
		String encIV = Base64.encodeToString(cipher.getIV(), Base64.DEFAULT);

		// gameCode + ":" + 暗号化数 + ":" + IV
		String credential = gameId + ":" + encData + ":" + encIV;
		// URLエンコードを行う
		return URLEncoder.encode(credential, "utf-8");
	}

	/**
	 * ゲーム用トークンの作成
	 * 
	 * @param gameCode ゲームコード
	 * @param gameKey ゲームキー
	 * @param gameSecret HMACのキーとなるゲームシークレット
	 * @param params 署名対象のパラメータ
	 * @return nonce:タイムスタンプ:署名 の形式のトークン
	 * @throws Exception 署名の作成に失敗した場合
	 */
	public static String createGameToken(String gameCode, String gameKey,
			String gameSecret, Object... params) throws Exception {
		// The signed text is the params joined with no separator, then nonce, timestamp, game code
		// and game key. For params "u1" and "lv" with code "G" and key "K" it is "u1lv" + uuid +
		// millis + "G" + "K".
		StringBuilder paramBuilder = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			Object param = params[i];
			paramBuilder.append(param.toString());
		}
		String nonce = UUID.randomUUID().toString();
		String timestamp = Long.toString(System.currentTimeMillis());
		paramBuilder.append(nonce);
		paramBuilder.append(timestamp);
		paramBuilder.append(gameCode);
		paramBuilder.append(gameKey);

		// The game secret's UTF-8 bytes are the HMAC key, so the server must hold the same secret
		// to recompute the signature.
		Key secretKeySpec = new SecretKeySpec(gameSecret.getBytes("UTF-8"),
				"HmacSHA1");
		Mac mac = Mac.getInstance(secretKeySpec.getAlgorithm());
		mac.init(secretKeySpec);
		byte[] resultByteArray = mac.doFinal(paramBuilder.toString().getBytes(
				"UTF-8"));

		// The nonce and timestamp go out in clear text so the receiver can rebuild the same input;
		// the signature is Base64 with no line breaks.
		return nonce + ":" + timestamp + ":"
				+ new String(Base64.encode(resultByteArray, Base64.NO_WRAP));
	}
}
