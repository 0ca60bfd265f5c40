/*
 * Fetches user session data for a session ID from the game common API and maps the JSON reply onto
 * a GetSessionApiResult. An empty ID gives an empty result object without any request. A failed
 * request, or a reply missing any expected field, gives null, so callers can tell the two cases
 * apart.
 */
package jp.melvoza.game.common.foundation.api.gamecommonapi;

import android.text.TextUtils;

import jp.melvoza.game.common.foundation.api.BaseApi;
import jp.melvoza.game.common.foundation.api.gamecommonapi.bean.GetSessionApiResult;
import jp.melvoza.game.common.foundation.setting.GamePlatformSetting;
import jp.melvoza.game.common.foundation.setting.GameSetting;
import jp.melvoza.game.common.foundation.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ゲームコモンAPI呼び出しクラス.
 *
 */
public class GameCommonApi extends BaseApi {
	private static final int RETRY_COUNT = 3;   //取得失敗時のリトライ回数：3回
	private static final String SESSION_ID_NAME = "X-SessionId";    //APIリクエストパラメータのセッションID
	
	public static GetSessionApiResult getSessionData(final String session_id) {
		GetSessionApiResult result;

		if (TextUtils.isEmpty(session_id)) {
			result = new GetSessionApiResult();

		} else {
			String url = GamePlatformSetting.GAME_COMMON_API_USER_SESSION_API_URL;
			url = addParamToUrl(url, "gameId", GameSetting.GAME_CODE);

			//Json取得
			JSONObject json = null;
			int count = 0;
			// At most three attempts are made: count goes 1, 2, 3. An exception from getJsonObj is
			// only printed, so the loop simply tries again.
			while (json == null && count < RETRY_COUNT) {
				count++;
				try {
					json = getJsonObj(url, GameCommonApi.SESSION_ID_NAME, session_id);
					// レスポンスにはアクセストークンが含まれるため内容は出力しない
					LogUtil.d("sato@ debug Json = " + (json != null ? "received" : "null"));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Null here means all three attempts returned nothing or threw.
			if (json == null) {
				result = null;

			} else {
				// getString or getLong throws JSONException when any of the four keys is missing
				// or has the wrong type, and then the whole result becomes null rather than a
				// partly filled object.
				try {
					result = new GetSessionApiResult();
					result.setAccessToken(json.getString("accessToken"));
					result.setAsId(json.getString("asId"));
					result.setAsUserId(json.getLong("asUserId"));
					result.setExpireDate(json.getLong("expireDate"));

				} catch (JSONException e) {
					result = null;
				}
			}
		}

		return result;
	}
}
