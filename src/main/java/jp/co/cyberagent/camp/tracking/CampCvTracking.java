package jp.co.cyberagent.camp.tracking;

import android.content.Context;

import java.util.Map;

/**
 * CV計測 Public クラス.<br>
 * 本クラスのメソッドを呼び出すことにより、CV計測を行う.
 */
public final class CampCvTracking {
	/**
	 * インスタンス生成防止のため、コンストラクタをprivateにしておく.
	 */
	private CampCvTracking() {};

	/**
	 * CVを測定する.
	 * @param context アプリケーションコンテキスト
	 * @return なし
	 * @category CV
	 */
	public static final void launchBrowserForCvTracking(
		final Context context) {
		// Each tracking call runs on a new thread, so callers may use it from the UI thread. The
		// call returns before the work finishes, and the context is kept until the thread ends.
		new Thread(new Runnable() {
			public void run() {
				CampCvTrackingProc.launchBrowserForCvTracking(context);
			}
		}).start();
	}

	/**
	 * LTVを測定する.
	 * @param context アプリケーションコンテキスト
	 * @return なし
	 * @category CV
	 */
	public static final void launchBrowserForLtvTracking(
		final Context context) {
		new Thread(new Runnable() {
			public void run() {
				CampCvTrackingProc.launchBrowserForLtvTracking(context);
			}
		}).start();
	}

	/**
	 * アクションを測定する.
	 * @param context アプリケーションコンテキスト
	 * @return なし
	 * @category CV
	 */
	public static final void launchBrowserForSendAction(
		final Context context) {
		new Thread(new Runnable() {
			public void run() {
				// Passing null means no options, the same path the WithOptions variant uses with a
				// map.
				CampCvTrackingProc.launchBrowserForSendAction(context, null);
			}
		}).start();
	}

	/**
	 * アクションを測定する.（オプションあり）
	 * @param context アプリケーションコンテキスト
	 * @param options 可変情報（マップ）
	 * @return なし
	 * @category CV
	 */
	public static final void launchBrowserForSendActionWithOptions(
		final Context context,
		final Map<String, String> options) {
		// The options map is read later on the worker thread; changing it after this call can
		// change what is sent.
		new Thread(new Runnable() {
			public void run() {
				CampCvTrackingProc.launchBrowserForSendAction(context, options);
			}
		}).start();
	}

	/**
	 * aplIdをCV通信のGETパラメータの付属物として返す.<br>
	 * @param context アプリケーションコンテキスト
	 * @return aplIdのクエリ
	 * @category CV
	 */
	public static String getAplIdQuery(final Context context) {
		// Unlike the tracking calls, this runs on the calling thread and returns the result
		// directly.
		return CampCvTrackingProc.getAplIdQuery(context);
	}

	/**
	 * 初回起動時のCVを測定する.
	 * @param context アプリケーションコンテキスト
	 * @param cvId コンバージョンID
	 * @return なし
	 * @category CV
	 */
	public static final void sendConversionForFirstLaunch(
		final Context context,
		final int cvId) {
		new Thread(new Runnable() {
			public void run() {
				CampCvTrackingProc
					.sendConversionForFirstLaunch(context, cvId);
			}
		}).start();
	}

	/**
	 * 初回起動時のCVを測定する.(オプションあり)
	 * @param aContext アプリケーションコンテキスト
	 * @param cvId コンバージョンID
	 * @param options 可変情報（マップ）
	 * @return なし
	 * @category CV
	 */
	public static final void sendConversionForFirstLaunchWithOptions(
		final Context aContext,
		final int cvId,
		final Map<String, String> options) {
		new Thread(new Runnable() {
			public void run() {
				CampCvTrackingProc
					.sendConversionForFirstLaunchWithOptions(aContext, cvId, options);
			}
		}).start();
	}

	/**
	 * CVを測定する.<br>
	 * @param context アプリケーションコンテキスト
	 * @param cvId コンバージョンID
	 * @return なし
	 * @category CV
	 */
	public static final void sendConversion(
		final Context context,
		final int cvId) {
		new Thread(new Runnable() {
			public void run() {
				CampCvTrackingProc.sendConversion(context, cvId);
			}
		}).start();
	}

	/**
	 * CVを測定する.<br>
	 * （オプションあり）
	 * @param context アプリケーションコンテキスト
	 * @param cvId コンバージョンID
	 * @param options 可変情報（マップ）
	 * @return なし
	 * @category CV
	 */
	public static final void sendConversionWithOptions(
		final Context context,
		final int cvId,
		final Map<String, String> options) {
		new Thread(new Runnable() {
			public void run() {
				CampCvTrackingProc.sendConversionWithOptions(context, cvId, options);
			}
		}).start();
	}

	/**
	 * CV測定に必要な設定データをセットする.<br>
	 * @param context アプリケーションコンテキスト
	 * @param clientId クライアントID
	 * @param applicationId アプリケーションID
	 * @param url URL
	 * @param updateUrl 更新用URL
	 * @return 設定結果
	 * @category CV
	 */
	public static boolean setConfigData(
		final Context context,
		final String clientId,
		final String applicationId,
		final String url,
		final String updateUrl) {
		// Runs synchronously so the caller gets the result; set this before the tracking calls
		// that depend on it.
		return CampCvTrackingProc.setConfigData(
			context, clientId, applicationId, url, updateUrl);
	}

	/**
	 * 広告の有効・無効を設定する.<br>
	 * @param context アプリケーションコンテキスト
	 * @param trackingEnabled true: tracking enabled / false: tracking disabled
	 * @return なし
	 * @category CV
	 */
	public static final void setAdvertisingEnabled(
		final Context context,
		final boolean trackingEnabled) {
		// Runs synchronously, so the setting is applied before this method returns.
		CampCvTrackingProc.setAdvertisingEnabled(context, trackingEnabled);
	}

	/**
	 * オプトアウトビューを開く
	 * @param context アプリケーションコンテキスト
	 * @return なし
	 * @category CV
	 */
	public static final void openOptOutView(
		final Context context) {
		CampCvTrackingProc.openOptOutView(context);
	}

	/**
	 * 計測済みか確認する.
	 * @param context アプリケーションコンテキスト
	 * @return true: すでに計測済み / false: まだ計測していない
	 * @category CV
	 */
	public static boolean isAlreadyLaunched(
		final Context context) {
		// Also synchronous; call it off the UI thread if the underlying check does file I/O.
		return CampCvTrackingProc.isLaunched(context);
	}

	/**
	 * UUIDを取得する.<br>
	 * @param context アプリケーションコンテキスト
	 * @return UUID
	 * @category CV
	 */
	public static String getUuid(
		final Context context) {
		return CampCvTrackingProc.getUuid(context);
	}
}
