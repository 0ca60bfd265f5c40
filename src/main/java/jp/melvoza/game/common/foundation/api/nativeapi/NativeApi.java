/*
 * Asks the native app API whether the installed version of a package needs an update. It packs the
 * showUpdateAlert and forceUpdate flags, plus a store URL, into a CheckUpdateResult, and any
 * failure gives null.
 */
package jp.melvoza.game.common.foundation.api.nativeapi;

import android.content.Context;

import jp.melvoza.game.common.foundation.api.BaseApi;
import jp.melvoza.game.common.foundation.api.nativeapi.bean.CheckUpdateResult;
import jp.melvoza.game.common.foundation.receiver.FrmIdReceiver;
import jp.melvoza.game.common.foundation.setting.GamePlatformSetting;
import jp.melvoza.game.common.foundation.util.Util;

import org.json.JSONObject;

/**
 * ネイティブアプリAPI呼び出しクラス.
 *
 */
public class NativeApi extends BaseApi {
	
	/**
	 * アプリのアップデートチェック.
	 * @param packageName
	 * @param version
	 * @param context
	 * @return チェック結果、取得できなかった場合はnull
	 */
	public static CheckUpdateResult checkUpdate(String packageName, String version, final Context context) {
		CheckUpdateResult result;
		try {
			// The package name and version are appended as query parameters after the
			// version-check path.
			String url = GamePlatformSetting.GAME_NATIVE_API_URL + GamePlatformSetting.VERSION_CHECK_PATH + "&packageName="+packageName+"&version="+version;
			JSONObject json = getJsonObj(url);
			if (json == null) {
				result = null;
				
			} else {
				// The update URL is built locally from the package name and the stored frm ID, not
				// read from the response.
				String updateUrl = Util.getMarketUrl(packageName, FrmIdReceiver.getFrmId(context));
				result = new CheckUpdateResult();
				result.setShowUpdateAlert(json.getBoolean("showUpdateAlert"));
				result.setForceUpdate(json.getBoolean("forceUpdate"));
				result.setUpdateUrl(updateUrl);
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
	
}
