/*
 * Routes Google Analytics calls through static methods that share two static fields: an opt-out
 * flag and the screen name attached to event hits. setGaOptOut sets both the library's app-level
 * opt-out and the local flag, and every public reporting method checks that flag before touching
 * the library. Event helpers go through gaTracking, which fetches the tracker from
 * CustomApplication.application, applies the stored screen name, then sends an event hit. Because
 * screenName is static, the getInstance object only serves as a handle for the setScreenName
 * setter.
 */
package jp.melvoza.game.common.foundation.analytics;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.melvoza.game.common.foundation.R;
import jp.melvoza.game.common.foundation.application.CustomApplication;
import jp.melvoza.game.common.foundation.util.LogUtil;

/**
 * GoogleAnalytics 1箇所に集めるためのクラス.<br>
 */
public class GoogleAnalyticsManager {

	private static GoogleAnalyticsManager _instance = null;
	/**
	 * Stays null until setScreenName is called, and gaTracking applies whatever value it holds at
	 * send time.
	 */
	private static String screenName = null;

	private static boolean disableGoogleAnalytics = false;

	private GoogleAnalyticsManager() {
	}

	/**
	 * インスタンス取得.
	 * @return GoogleAnalyticsManager
	 */
	public static GoogleAnalyticsManager getInstance() {
		if (_instance == null) {
			_instance = new GoogleAnalyticsManager();
		}
		return _instance;
	}

	/**
	 * GoogleAnalyticsのオプトアウトを設定し、以降のトラッキングを有効・無効にする.<br>
	 * @param activity
	 * @param isOptOut true:無効、false:有効
	 */
	public static void setGaOptOut(Activity activity, boolean isOptOut) {

		GoogleAnalytics.getInstance(activity).setAppOptOut(isOptOut);
		// The local flag starts false and is changed only here, so tracking stays on until an
		// opt-out is set.
		disableGoogleAnalytics = isOptOut;
	}

	// 以下Google Analytics 設定 (起動直後、終了時のメソッド)
	/**
	 * Applicationから指定したトラッカーを取得する.<br>
	 * @param trackerName 使用したいトラッカー
	 * @return tracker
	 */
	private static Tracker getTracker(TrackerName trackerName) {
		// Requires CustomApplication.application to be initialised before any tracking call,
		// because nothing here checks it for null.
		return CustomApplication.application.getTracker(trackerName);
	}

	/**
	 * The follow method place in the Activity.<br>
	 * Activity開始時に呼び出す<br>
	 * @param activity
	 */
	public static void reportActivityStart(Activity activity) {

		if (!disableGoogleAnalytics) {

			LogUtil.d("Foundation@ debug AnalyticsManager reportActivityStart() : GoogleAnalytics reportActivityStart()");
			// Call this in onStart and reportActivityStop in onStop of the same activity, so the
			// library sees matching start and stop events.
			GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
		}
	}

	/**
	 * The follow method place in the Activity.<br>
	 * 終了する時にもやる<br>
	 * @param activity
	 */
	public static void reportActivityStop(Activity activity) {

		if (!disableGoogleAnalytics) {
			
			LogUtil.d("Foundation@ debug AnalyticsManager reportActivityStop() : GoogleAnalytics reportActivityStop()");
			GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
		}
	}
	
	// /////////////////////////////////////////////////////////////////
	// 以下GoogleAnalyticsManager.class内限定 通信処理
	// /////////////////////////////////////////////////////////////////

	/**
	 * 初回起動したとき.<br>
	 */
	public static void gaTrackingFirstBoot() {

		if (!disableGoogleAnalytics) {

			LogUtil.d("Foundation@ debug AnalyticsManager gaTrackingFirstBoot() START");
			// Sends category "launch", action "first_launch" on the app tracker.
			gaTracking(TrackerName.APP_TRACKER, "launch", "first_launch", "初回起動");
		}
	}
	
	/**
	 * 新規会員登録.
	 */
	public static void gaTrackingNewRegist() {

		if (!disableGoogleAnalytics) {

			LogUtil.d("Foundation@ debug AnalyticsManager gaTrackingNewRegist() START");
			gaTracking(TrackerName.APP_TRACKER, "regist", "regist", "新規会員登録(インストール)");
		}
	}

	/**
	 * プライベートトラッキング.
	 * 画面名は GoogleAnalyticsManager.setScreenName で設定したものを使う.
	 * @param trackerName : 使用するトラッカー
	 * @param category : イベントのカテゴリ(GoogleAnalytics内では、イベントカテゴリーと呼ばれる)
	 * @param action : 実行する操作(GoogleAnalytics内では、イベントアクションと呼ばれる)
	 * @param label : イベントに関連付ける任意のラベル(GoogleAnalytics内では、イベントラベルと呼ばれる)
	 */
	private static void gaTracking(TrackerName trackerName, String category,
			String action, String label) {

		if (!disableGoogleAnalytics) {

			LogUtil.d("Foundation@ debug AnalyticsManager gaTracking() START");
			Tracker tracker = getTracker(trackerName);
			// The screen name is set on the tracker object itself, so it also stays on that
			// tracker for any later hit sent through it.
			tracker.setScreenName(screenName);
			tracker.send(new HitBuilders.EventBuilder().setCategory(category)
					.setAction(action).setLabel(label).build());
		}
	}

	/**
	 * トラッカーの種類と設定ファイルのリソースID.<br>
	 */
	public enum TrackerName {
		/**
		 * Each constant carries the XML resource id of its tracker configuration, and value()
		 * exposes that id.
		 */
		APP_TRACKER(
				R.xml.app_tracker),
				
		GLOBAL_TRACKER(
				R.xml.global_tracker), 

		ECOMMERCE_TRACKER(
				R.xml.ecommerce_tracker);

		private int value;

		TrackerName(int id) {
			value = id;
		}

		public int value() {
			return value;
		}
	}

	/**
	 * 各draweritem実行時、イベント発生時に、画面名を設定.<br>
	 * @param screenName
	 */
	public void setScreenName(String screenName) {
		// Writes the shared static field, so the name set through any instance applies to every
		// later gaTracking call.
		GoogleAnalyticsManager.screenName = screenName;
	}
}
