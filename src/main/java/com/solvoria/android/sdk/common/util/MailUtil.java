package com.solvoria.android.sdk.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

public class MailUtil {

	/**
	 * メールIntentラッパー処理
	 * 
	 * @param context
	 * @param receiverEmail
	 * @return
	 */
	public static Intent createEmailIntent(Context context, String receiverEmail) {
		Intent mail;
		// NTTドコモのSIMカードの場合はmailto:アドレスで送る
		if (getSimCarrierType(context) == 1) {
			String mailToStr = "mailto:";
			// A null receiver still gives a bare "mailto:" URI.
			if (receiverEmail != null)
				mailToStr = mailToStr + receiverEmail;
			mail = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailToStr));
		} else {
			mail = new Intent(android.content.Intent.ACTION_SEND);
			mail.setType("message/rfc822");
			// 宛先はデフォルトは空
			if (receiverEmail != null && !receiverEmail.equals(""))
				mail.putExtra(Intent.EXTRA_EMAIL, new String[] { receiverEmail });
		}
		// NEW_TASK is required when starting the intent from a non-Activity context.
		mail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return mail;
	}

	/**
	 * 電話キャリア種類をを取得
	 * 
	 * @param context
	 * @return
	 */
	private static int getSimCarrierType(Context context) {
		// Returns 0 when there is no SIM operator code or the code is not one of the three listed.
		int carrierType = 0;
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String simOperatorCode = manager.getSimOperator();
		if (simOperatorCode != null) {
			if (simOperatorCode.equals("44010")) {
				// NTTドコモ
				carrierType = 1;
			} else if (simOperatorCode.equals("44054")) {
				// au by KDDI
				carrierType = 2;
			} else if (simOperatorCode.equals("44020")) {
				// ソフトバンクモバイル
				carrierType = 3;
			} else {
				// DoCoMo,au,SoftBankの3キャリア以外
			}
		} else {
			// SIMカードが無い場合や不正なSIMカードが挿さっている場合
		}
		return carrierType;
	}
}
