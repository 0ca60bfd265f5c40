package com.solvoria.android.sdk.common.util;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

public class WebViewUtil {

	/**
	 * The surrounding spaces make the match apply to whole tokens in the User-Agent only.
	 */
	private final static String[] SAVE_PASSWORD_BLOCKED_MODELS = { " P-07C ", " 003P ", " P-01D " };

	/**
	 * JELLY_BEAN_MR2 未満で、User-Agent に指定機種名を含む場合は
	 * <code>settings.setSavePassword(false);</code> を呼び出す
	 *
	 * @param settings
	 * @return true,false 呼ばれましたかどうか。
	 */
	@SuppressWarnings("deprecation")
	public static boolean disableSavePasswordForModels(final WebSettings settings) {

		boolean ret = false;

		// On JELLY_BEAN_MR2 and above nothing is changed and false is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// above JB_MR2
			return ret;
		}

		final String userAgentString = settings.getUserAgentString();
		if (TextUtils.isEmpty(userAgentString)) {
			// 機種が判別できないので何もしない
			return ret;
		}
		for (String model : SAVE_PASSWORD_BLOCKED_MODELS) {
			if (userAgentString.contains(model)) {
				// 存在の場合、settingsを書き換る
				settings.setSavePassword(false);
				ret = true;
				break;
			}
		}
		return ret;
	}

}
