/*
 * Keeps one shared manager that holds the login values, starts a web view activity for
 * authorization, and fetches text. `init` sets the environment, starts the whitelist request for
 * the bundle id, and stores the auth values. `openAgpAuthWindow` sends an auth request. On success
 * the returned state URL is opened in `AGPWebViewActivity`; on failure an error JSON goes to the
 * caller's callback and the manager is torn down. Both that success and the activity launch need
 * the whitelist response to have been decoded first, so the whitelist request must finish before
 * auth is attempted. `getSentekiText` reports either the fetched texts joined by commas or a
 * status error. Per-kind flags stop overlapping requests.
 */
package jp.co.cyberagent.agp;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.arnx.jsonic.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

public class AGPManager {
	/**
	 * Environment values passed as `env` to `init`, which copies them into `URLManager._env`.
	 */
	public static final int Official = 0;
	public static final int Staging = 1;
	public static final int Develop = 2;

	/**
	 * Prefix that marks a response for a non-200 status; `decodeSentekiJSON` reads the code after
	 * the first comma, so "StatusCode,404" gives 404.
	 */
	public static final String StatusCodeOfResponseIsNot200 = "StatusCode";

	private static AGPManager _instance = null;

	/**
	 * Set by `setUserAgent` and cleared by `destroy`.
	 */
	public static String _userAgent = null;
	private static Activity _current = null;
	
	public static boolean _isHardwareAccelerated = false;

	/**
	 * True only after `init` received all five auth values non-empty; `destroy`, `updateAuthData`
	 * and `getSentekiText` do nothing while it is false.
	 */
	private boolean _initialize = false;

	private String _asId = null;
	private String _asUserId = null;
	private String _accessToken = null;
	private String _expireDate = null;
	private String _gameId = null;
	private String _bundleId = null;

	private AsyncCallback _authErrorCallback = null;
	private AsyncCallback _sentekiCallback = null;

	/**
	 * In-flight flags, one per request kind: each is set before its request starts and cleared in
	 * that request's response callback, so a second call in between is ignored.
	 */
	private boolean _isConnectionAuth = false;
	private boolean _isConnectionSenteki = false;
	private boolean _isConnectionWhiteList = false;

	private DecodeAgpAuth _decodeAgpAuth = null;
	private DecodeSgWhiteList _decodeSgWhiteList = null;

	private static final String AGP_ACTIVITY_SLIDE_IN_XML = "agp_activity_slide_in";
	private static final String AGP_ACTIVITY_HOLD_ON_XML = "agp_activity_hold_on";
	private static final String RES_ANIM_FOLDER = "anim";

	/**
	 * Auth response shape decoded by JSONIC; only `redirect` and `state` are read.
	 */
	private class DecodeAgpAuth {
		public String token;
		public String expireDate;
		public boolean redirect;
		public String state;
		public String query;
	}

	private class DecodeSgWhiteList {
		public List<String> url;
	}

	/**
	 * Encoded with `JSON.encode` into the string handed to the auth or text callback.
	 */
	private class EncodeError {
		public int statusCode;
		public String message;
		public String funcName;
	}

	private class EncodeSenteki {
		public int statusCode;
		public String message;
		public String funcName;
	}

	public AGPManager() {
		_initialize = false;
		_asId = null;
		_asUserId = null;
		_accessToken = null;
		_expireDate = null;
		_gameId = null;
		_authErrorCallback = null;
		_isConnectionAuth = false;
		_isConnectionSenteki = false;
		_isConnectionWhiteList = false;
		_decodeAgpAuth = null;
		_decodeSgWhiteList = null;
		
		_isHardwareAccelerated = false;
	}

	/**
	 * `destroy` nulls `_instance`, so the next call builds a fresh manager with every instance
	 * field reset.
	 */
	public static synchronized AGPManager getInstance() {
		if (_instance == null) {
			_instance = new AGPManager();
		}

		return _instance;
	}

	/**
	 * A non-empty `bundleId` starts a whitelist request on every call unless one is pending. Auth
	 * values are stored only on the first call that has all five non-empty; later changes must go
	 * through `updateAuthData`.
	 */
	public void init(String asId, String asUserId, String accessToken,
			String expireDate, String gameId, String bundleId, int env,
			Activity current) {
		_current = current;
		// The whitelist request below already reads the environment.
		URLManager._env = env;

		if (!TextUtils.isEmpty(bundleId)) {
			// Stored before `registerWhiteList` because the request reads `_bundleId`.
			_bundleId = new String(bundleId);
			registerWhiteList();
		}

		if (_initialize == false && !TextUtils.isEmpty(asId)
				&& !TextUtils.isEmpty(asUserId)
				&& !TextUtils.isEmpty(accessToken)
				&& !TextUtils.isEmpty(expireDate)
				&& !TextUtils.isEmpty(gameId)) {

			_asId = new String(asId);
			_asUserId = new String(asUserId);
			_accessToken = new String(accessToken);
			_expireDate = new String(expireDate);
			_gameId = new String(gameId);

			_initialize = true;
		}
	}

	/**
	 * The callback only ever receives error JSON; success opens the web view instead.
	 */
	public void openAgpAuthWindow(AsyncCallback authErrorCallback) {
		_authErrorCallback = authErrorCallback;
		agpWebLaunch();
	}

	/**
	 * The URL is stored even when nothing opens, which happens while the whitelist is not decoded.
	 */
	public void openAgpUrlWindow(String url) {
		AGPWebViewActivity._url = new String(url);
		startAGPWebViewActivity();
	}

	/**
	 * Requires `_current` from `init`. The reset is posted to the UI thread, so it runs after
	 * whatever that thread is doing now.
	 */
	public void destroy() {
		if (_initialize == true) {
			_current.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_initialize = false;

					_instance = null;
					_current = null;

					AGPManager._userAgent = null;
					_authErrorCallback = null;
					_isHardwareAccelerated = false;
				}
			});
		}
	}

	/**
	 * Ignored before `init` succeeded; `_gameId` and `_bundleId` keep their values. A null
	 * argument throws `NullPointerException` from the `String` constructor.
	 */
	public void updateAuthData(String asId, String asUserId,
			String accessToken, String expireDate) {
		if (_initialize == true) {

			_asId = new String(asId);
			_asUserId = new String(asUserId);
			_accessToken = new String(accessToken);
			_expireDate = new String(expireDate);
		}
	}
	
	public static synchronized void setUserAgent(String userAgent) {
		AGPManager._userAgent = new String(userAgent);
	}
	
	private void agpWebLaunch() {
		if (_isConnectionAuth == false) {
			_isConnectionAuth = true;
			// The state is the redirect URL with the game id appended directly, with no separator.
			authAPIAccess(String.format("%s%s", URLManager.GetRedirectURL(), _gameId));
		}
	}

	private void authAPIAccess(String state) {
		final HttpsRequest request = new HttpsRequest(
				HttpsRequest.RequestKind.AGP_AUTH, new AsyncCallback() {
					@Override
					public void onPostExecute(String result) {
						boolean activityLaunch = authAPIAccessResponse(result);
						// Cleared only after the response is handled, which may already have
						// called `destroy`.
						_isConnectionAuth = false;

						if (activityLaunch == true) {
							startAGPWebViewActivity();
						}
					}
				});
		request.execute("gameId", _gameId, "asUserId",
				_asUserId, "asId", _asId, "accessToken",
				_accessToken, "expireDate", _expireDate, "state", state);
	}

	/**
	 * Returns true only for a non-null, non-status response, decoded whitelist, decodable JSON,
	 * `redirect` true and non-null `state`. Every other path reports status 500 and destroys the
	 * manager. The message is "No URL List" when the whitelist is missing and "Not state" when
	 * `redirect` is false or `state` is null. Otherwise it is "DataNum 0", which covers a null,
	 * status-prefixed, null-decoding or failing-to-decode response.
	 */
	private boolean authAPIAccessResponse(String result) {
		final String NoURLListMessage = "No URL List";
		final String NoStateMessage = "Not state";
		final String NoTextDataMessage = "DataNum 0";

		String message = NoTextDataMessage;

		if (result != null && !result.startsWith(StatusCodeOfResponseIsNot200)) {
			// Auth fails if the whitelist response has not arrived yet.
			if (_decodeSgWhiteList != null) {
				try {
					_decodeAgpAuth = JSON.decode(result, DecodeAgpAuth.class);

					if (_decodeAgpAuth != null) {
						if (_decodeAgpAuth.redirect
								&& _decodeAgpAuth.state != null) {
							AGPWebViewActivity._url = new String(
									_decodeAgpAuth.state);

							return true;
						} else {
							message = NoStateMessage;
						}
					}
				} catch (RuntimeException e) {
					_decodeAgpAuth = null;
				} catch (Exception e) {
					_decodeAgpAuth = null;
				}
			} else {
				message = NoURLListMessage;
			}
		}

		_decodeAgpAuth = null;
		EncodeError json = new EncodeError();
		json.statusCode = 500;
		json.message = message;
		json.funcName = "agpWebLaunch";

		setErrorCallBack(JSON.encode(json, true));
		// After this failure the singleton is reset, so `init` must run again before further
		// calls.
		destroy();

		return false;
	}

	/**
	 * Does nothing until the whitelist is decoded. `getIdentifier` returns 0 for a missing anim
	 * resource, and 0 in `overridePendingTransition` means no animation.
	 */
	private void startAGPWebViewActivity() {
		if (_decodeSgWhiteList != null) {
			String packageName = _current.getPackageName();
			Intent intent = new Intent(_current, AGPWebViewActivity.class);

			// Needed because the activity is started from the application context rather than an
			// activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			int rSlideInId = _current.getResources().getIdentifier(
					AGP_ACTIVITY_SLIDE_IN_XML, RES_ANIM_FOLDER, packageName);
			int rHoldOnId = _current.getResources().getIdentifier(
					AGP_ACTIVITY_HOLD_ON_XML, RES_ANIM_FOLDER, packageName);

			_current.getApplicationContext().startActivity(intent);
			_current.overridePendingTransition(rSlideInId, rHoldOnId);
		}
	}

	/**
	 * Ignored before initialization or while a text request is pending; each accepted call
	 * replaces the stored callback.
	 */
	public void getSentekiText(AsyncCallback sentekiCallback) {
		if (_initialize == true && _isConnectionSenteki == false) {
			_isConnectionSenteki = true;
			_sentekiCallback = sentekiCallback;

			sentekiAPIAccess();
		}
	}

	private void sentekiAPIAccess() {
		HttpsRequest request = new HttpsRequest(
				HttpsRequest.RequestKind.AGP_TEXT, new AsyncCallback() {
					@Override
					public void onPostExecute(String result) {
						// A null result produces no callback at all.
						if (result != null) {
							decodeSentekiJSON(result);
						}

						_isConnectionSenteki = false;
					}
				});
		request.execute("gameCode", _gameId, "asId", _asId, "token",
				_accessToken);
	}

	private void registerWhiteList() {
		if (_isConnectionWhiteList == false) {
			_isConnectionWhiteList = true;

			whiteListAPIAccess();
		}
	}

	private void whiteListAPIAccess() {
		HttpsRequest request = new HttpsRequest(
				HttpsRequest.RequestKind.SG_WHITELIST, new AsyncCallback() {
					@Override
					public void onPostExecute(String result) {
						if (result != null) {
							try {
								_decodeSgWhiteList = JSON.decode(result,
										DecodeSgWhiteList.class);
							} catch (RuntimeException e) {
								_decodeSgWhiteList = null;
							} catch (Exception e) {
								_decodeSgWhiteList = null;
							}
						} else {
							_decodeSgWhiteList = null;
						}

						// The existing list is replaced, not appended to. A failed decode or a
						// missing url list leaves the previous whitelist in place.
						if (_decodeSgWhiteList != null
								&& _decodeSgWhiteList.url != null) {
							if (AGPWebViewActivity._whiteList == null) {
								AGPWebViewActivity._whiteList = new ArrayList<String>();
							} else {
								AGPWebViewActivity._whiteList.clear();
							}
							for (String list : _decodeSgWhiteList.url) {
								AGPWebViewActivity._whiteList.add(list);
							}
						}

						_isConnectionWhiteList = false;
					}
				});
		request.execute("bundleId", _bundleId);
	}

	/**
	 * A status-prefixed response is reported as an error with that code. Otherwise the response is
	 * parsed as a JSON array of objects and their non-empty "text" values are joined with commas.
	 * For example, [{"text":"a"},{"text":""},{"text":"b"}] gives "a,b" with status 200. An empty
	 * array, no usable text or a parse error yields error JSON with message "statusCode N".
	 */
	private void decodeSentekiJSON(String m_json) {
		final int DefaultStatusCode = 200;
		final String StatusCodeMessageFormat = "statusCode %d";

		int statusCode = DefaultStatusCode;

		if (m_json.startsWith(StatusCodeOfResponseIsNot200)) {
			String[] getStatusCode = m_json.split(",");
			if (getStatusCode != null && getStatusCode.length >= 2) {
				// "StatusCode,503" gives 503; without a comma the status stays 200.
				statusCode = Integer.parseInt(getStatusCode[1]);
			}
		} else {
			// parse failures fall through to the error response with the current status code
			try {
				try {
					JSONArray jsonArray = new JSONArray(m_json);
					try {
						int arrayNum = jsonArray.length();

						if (arrayNum > 0) {
							StringBuilder stringBuilder = new StringBuilder();

							for (int i = 0; i < arrayNum; i++) {
								JSONObject jsonOBJ = jsonArray.getJSONObject(i);

								if (jsonOBJ != null) {
									// `getString` throws `JSONException` when "text" is absent,
									// and the outer catch turns that into the error response for
									// the whole array.
									String getText = jsonOBJ.getString("text");

									if (getText != null && getText.length() > 0) {
										stringBuilder.append(getText).append(',');
									}
								}
							}

							// Each appended text adds at least two characters, so a length above 1
							// means at least one text was collected.
							if (stringBuilder.length() > 1) {
								EncodeSenteki json = new EncodeSenteki();
								json.statusCode = statusCode;
								// Drops the trailing comma.
								json.message = stringBuilder.substring(0, stringBuilder.length() - 1);
								json.funcName = "sentekiAPIAccess";

								setSentekiCallBack(JSON.encode(json, true));

								return;
							}
						}
					} catch (RuntimeException e) {
					}
				} catch (RuntimeException e) {
				}
			} catch (Exception e) {
			}
		}

		EncodeError json = new EncodeError();
		json.statusCode = statusCode;
		json.message = String.format(StatusCodeMessageFormat, statusCode);
		json.funcName = "sentekiAPIAccess";

		setSentekiCallBack(JSON.encode(json, true));
	}

	/**
	 * With no callback set, the message is discarded.
	 */
	private void setSentekiCallBack(String message) {
		if (_sentekiCallback != null) {
			_sentekiCallback.onPostExecute(message);
		}
	}

	private void setErrorCallBack(String message) {
		if (_authErrorCallback != null) {
			_authErrorCallback.onPostExecute(message);
		}
	}
}
