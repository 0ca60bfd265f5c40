/*
 * Stores the first valid "camp" referrer delivered by broadcast as JSON for later conversion
 * tracking. onReceive URL-decodes the referrer extra, passes it to IntentReferrerParser, encodes
 * the resulting map with JSONConverter and writes it under "KEY_CV_PARAMETER". Every failure ends
 * the method silently, leaving nothing saved.
 */
package jp.co.cyberagent.camp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import jp.co.cyberagent.camp.util.IntentReferrerParser;
import jp.co.cyberagent.camp.util.exception.IntentReferrerParseException;
import jp.co.cyberagent.camp.util.format.json.JSONConverter;
import jp.co.cyberagent.camp.util.format.json.exception.JSONEncodeException;
import jp.co.cyberagent.camp.util.io.ApplicationFileManager;
import jp.co.cyberagent.camp.util.io.exception.ApplicationFileWriteException;

/**
 * ブロードキャストレシーバ.<br>
 * インテントからリファラーを取得する.<br>
 * @category CV
 */
public class CampTrackingReceiver extends BroadcastReceiver {

	/**
	 * システムからブロードキャストが投げらえた際に、<br>
	 * 呼び出されるメソッド.<br>
	 * リファラーが"camp"で始まる場合のみパースし、<br>
	 * まだ保存されていなければJSONとして保存する.<br>
	 * @param Context
	 *            アプリケーションコンテキスト<br>
	 * @param Intent
	 *            受け取ったインテント<br>
	 * @return なし<br>
	 * @category CV
	 */
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		String rawParam = intent.getStringExtra("referrer");

		if (rawParam == null || rawParam.length() == 0) {
			return;
		}

		String param;
		try {
			param = URLDecoder
				.decode(rawParam, "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
			return;
		} catch (IllegalArgumentException e) {
			return;
		}

		Map<String, String>referrerMap;
		String referrer;
		// At least four characters are needed so substring(0, 4) cannot throw; "camp" alone passes
		// here but then fails the parser's four-part check.
		if (param.length() > 3) {
			if (param.substring(0, 4).equals("camp")) {
				try {
					referrerMap =
						IntentReferrerParser.parse(param);
				} catch (IntentReferrerParseException e) {
					return;
				}

				try {
					referrer =
						JSONConverter.encode(referrerMap);
				} catch (JSONEncodeException e) {
					return;
				}

				try {
					// The existence check makes the first stored referrer permanent; a later
					// broadcast never overwrites it.
					if (!ApplicationFileManager.isExistsApplicationContextFile(
						context,
						"KEY_CV_PARAMETER")) {

						ApplicationFileManager.saveApplicationContext(
							context,
							"KEY_CV_PARAMETER",
							referrer);
					}

				} catch (ApplicationFileWriteException e) {
				}
			}
		}
	}
}
