/*
 * Wraps the AdManager, LtvManager, AnalyticsManager and NotifyManager calls behind static methods
 * that share one process-wide disable flag and keep no other state. Each public method checks the
 * flag first; while it is set the call does nothing, otherwise the method logs and forwards to the
 * library, usually through a new AdManager built from the given Activity. The two conversion
 * methods also require the start-up conversion URL from GameSetting and throw
 * IllegalStateException when it is null or empty. The registration method asks Google Cloud
 * Messaging for an ID on a background AsyncTask, but only when NotifyManager returns none.
 */
package jp.melvoza.game.common.foundation.analytics;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.melvoza.game.common.foundation.setting.GameSetting;
import jp.melvoza.game.common.foundation.util.LogUtil;
import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.AnalyticsManager;
import jp.peldeVan.android.LtvManager;
import jp.peldeVan.android.NotifyManager;

/**
 * FOXアナリティクスSDK ラッパー.
 */
public class FoxAnalyticsManager {

	// constant.
	private static final String _startUpURL = GameSetting.FOX_START_UP_CONVERSION_URL;
	/**
	 * Defaults to false, so every method forwards until disableFoxAnalyticsFunction(true) is
	 * called; the flag is static and applies to all callers.
	 */
	private static boolean _disableFoxAnalytics = false;

	/**
	 * FOXアナリティクス機能を有効・無効にします.<br>
	 * @param disable : true:無効、false:有効
	 */
	public static void disableFoxAnalyticsFunction(boolean disable) {
		_disableFoxAnalytics = disable;
	}

	/**
	 * FOXアナリティクス機能が無効かどうかを返します.
	 * @return true:無効、false:有効
	 */
	public static boolean isDisabledFoxAnalytics() {
		return _disableFoxAnalytics;
	}

	/**
	 * オーガニックデータの送信.<br>
	 * @param activity
	 * @exception IllegalStateException
	 */
	public static void foxSendConversion(Activity activity) {
		if (!_disableFoxAnalytics) {
			LogUtil.d("Foundation@ debug FoxAnalyticsManager foxSendConversion() : AdManager sendConversion() START");

			// The URL check runs only after the flag check, so a disabled build with no URL
			// configured never throws; TextUtils.isEmpty treats null and "" alike.
			if (TextUtils.isEmpty(_startUpURL)) {
				throw new IllegalStateException("GameSetting.FOX_START_UP_CONVERSION_URL is not setted.");
			}

			// A fresh AdManager is built for every call, and nothing is cached between calls.
			AdManager ad = new AdManager(activity);
			ad.sendConversion(_startUpURL);
		}
	}

	/**
	 * オーガニックデータの送信(報酬ありキャンペーン).<br>
	 * @param activity
	 * @exception IllegalStateException
	 */
	public static void foxSendConversionWithCAReward(Activity activity) {
		if (!_disableFoxAnalytics) {
			LogUtil.d("Foundation@ debug FoxAnalyticsManager foxSendConversionWithCAReward() : AdManager sendConversionWithCAReward() START");

			if (TextUtils.isEmpty(_startUpURL)) {
				throw new IllegalStateException("GameSetting.FOX_START_UP_CONVERSION_URL is not setted.");
			}

			AdManager ad = new AdManager(activity);
			ad.sendConversionWithCAReward(_startUpURL);
		}
	}

	/**
	 * URLスキーム起動用.<br>
	 * @param activity
	 */
	public static void foxSetUrlScheme(Activity activity) {
		if (!_disableFoxAnalytics) {
			LogUtil.d("Foundation@ debug FoxAnalyticsManager foxSetUrlScheme() : AdManager setUrlScheme() START");

			AdManager ad = new AdManager(activity);
			// Hands over the Intent returned by activity.getIntent(), which is the launching
			// Intent unless the activity has replaced it with setIntent, so call this from the
			// activity that received the URL-scheme launch.
			ad.setUrlScheme(activity.getIntent());
		}
	}

	/**
	 * リエンゲージメントデータの送信.<br>
	 * @param activity
	 */
	public static void foxSendReengagementConversion(Activity activity) {
		if (!_disableFoxAnalytics) {
			LogUtil.d("Foundation@ debug FoxAnalyticsManager foxSendReengagementConversion() : AdManager sendReengagementConversion() START");

			AdManager ad = new AdManager(activity);
			ad.sendReengagementConversion(activity.getIntent());
		}
	}

	/**
	 * LTVイベントの送信.<br>
	 * @param activity
	 * @param resultPointId : CV地点のポイントID。
	 * @param param : オプションパラメータ。
	 */
	public static void foxSendLtvConversion(Activity activity, int resultPointId, HashMap<String, String> param) {
		if (!_disableFoxAnalytics) {
			LogUtil.d("Foundation@ debug FoxAnalyticsManager foxSendLtvConversion() : LtvManager sendLtvConversion() START."
					+ " resultPointId=" + resultPointId);

			AdManager ad = new AdManager(activity);
			LtvManager ltv = new LtvManager(ad);

			// A null map skips the loop and an empty map adds nothing. Either way the conversion
			// is still sent. HashMap iteration order is unspecified, so the parameters reach
			// addParam in no fixed order.
			if (param != null) {
				for (Map.Entry<String, String> entry : param.entrySet()) {
					ltv.addParam(entry.getKey(), entry.getValue());
					LogUtil.d("Foundation@ debug FoxAnalyticsManager foxSendLtvConversion() : LtvManager sendLtvConversion() param=("
							+ entry.getKey() + ", " + entry.getValue() + ")");
				}
			}

			// Runs only after every optional parameter has been added to the LtvManager.
			ltv.sendLtvConversion(resultPointId);
		}
	}

	/**
	 * Android版ログ測定.<br>
	 * @param activity
	 */
	public static void foxSendStartSession(Activity activity) {
		if (!_disableFoxAnalytics) {
			LogUtil.d("Foundation@ debug FoxAnalyticsManager foxSendStartSession() : AnalyticsManager sendStartSession() START");

			AnalyticsManager.sendStartSession(activity);
		}
	}

	/**
	 * Foxに支払い成功情報を通知する<br>
	 * @param activity
	 */
	public static void foxSendPaymentEvent(Activity activity, String eventName,
			String action, String label, String orderId, String sku,
			String itemName, double price, int quantity, String currency) {
		if(!_disableFoxAnalytics) {
			LogUtil.d("Foundation@ debug FoxAnalyticsManager foxSendPaymentEvent() : AnalyticsManager sendEvent() START");
			
			AnalyticsManager.sendEvent(
					activity, eventName, action, label, orderId,
					sku, itemName, price, quantity, currency
				);
		}
	}
	
	/**
	 * プッシュ通知用レジストレーションID設定.<br>
	 * @param activity
	 */
	public static void foxSetRegistrationId(final Activity activity, final String senderId) {
		if (!_disableFoxAnalytics) {
			LogUtil.d("Foundation@ debug FoxAnalyticsManager foxSetRegistrationId() START");

			AdManager ad = new AdManager(activity);
			NotifyManager notifyManager = new NotifyManager(activity, ad);

			String registrationId = notifyManager.getRegistrationId();
			// A null or empty stored ID starts registration. A non-empty one ends the method
			// without any background work.
			if(TextUtils.isEmpty(registrationId)) {

				// 非同期にてレジストレーションID取得
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {

						// Starts as "" so that an IOException from register leaves an empty string
						// as the task's result instead of null.
						String msg = "";
						try {

							GoogleCloudMessaging gcm
								= GoogleCloudMessaging.getInstance(activity);
							// GoogleCloudMessaging.register blocks on network I/O, which is why it
							// runs in doInBackground and not on the UI thread.
							msg = gcm.register(senderId);

						} catch (IOException e) {
							LogUtil.e("Foundation@ debug FoxAnalyticsManager foxSetRegistrationId() : "
									+ "AsyncTask doInBackground() : GoogleCloudMessaging register(senderId) is Error.", e);
						}

						return msg;
					}

					@Override
					protected void onPostExecute(String msg) {

						// onPostExecute runs on the UI thread and receives either the registration
						// ID or "" after a failure.
						LogUtil.d("Foundation@ debug FoxAnalyticsManager foxSetRegistrationId() : "
								+ "AsyncTask onPostExecute() : msg=" + msg);
					}

				}.execute(null, null, null);
			}
		}
	}

}
