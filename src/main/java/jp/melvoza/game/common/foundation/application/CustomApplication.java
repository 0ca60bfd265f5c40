/*
 * Application subclass that publishes itself through a static field, starts and stops the Solvoria
 * SDK along with the app lifecycle, and hands out Google Analytics trackers, cached one per
 * tracker name.
 */
package jp.melvoza.game.common.foundation.application;

import android.app.Application;

import com.solvoria.android.sdk.common.Solvoria;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import jp.melvoza.game.common.foundation.analytics.GoogleAnalyticsManager;
import jp.melvoza.game.common.foundation.util.LogUtil;

/**
 * アプリ共通Applicationクラス.<br>
 * ActivityやApi呼び出しで参照されるコンテキスト.
 *
 */
public class CustomApplication extends Application{
    /**
     * Set in the constructor, so it is available before onCreate runs and holds the most recently
     * constructed instance.
     */
    public static CustomApplication application;
    /**
     * Google Analytics のトラッカーマップ
     */
    HashMap<GoogleAnalyticsManager.TrackerName, Tracker> mTrackers = new HashMap<GoogleAnalyticsManager.TrackerName, Tracker>();

	public CustomApplication() {
		application = this;
	}
	
	@Override
	public void onCreate() {
		// Solvoria is created after super.onCreate and destroyed before super.onTerminate, so it
		// lives inside the framework lifecycle.
		super.onCreate();
        // Amebameの初期化処理
        Solvoria.create(this);
	}
	
	@Override
	public void onTerminate() {
        // Amebameの終了処理
        Solvoria.destroy();
        super.onTerminate();
	}

    /**
     * 指定の {@link GoogleAnalyticsManager.TrackerName} のトラッカーを取得する
     * @param trackerName 利用するトラッカー名
     * @return トラッカー
     */
     public synchronized Tracker getTracker(GoogleAnalyticsManager.TrackerName trackerName) {
         LogUtil.d("Foundation@ debug CustomApplication getTracker() START");
         if (!mTrackers.containsKey(trackerName)) {
             GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
             Tracker t = analytics.newTracker(trackerName.value());
             mTrackers.put(trackerName, t);
             // The opt-out and dry-run state is logged only when a tracker is first created, not
             // on later cached lookups.
             LogUtil.d("Foundation@ debug CustomApplication getTracker() : OptOut : " + analytics.getAppOptOut());
             LogUtil.d("Foundation@ debug CustomApplication getTracker() : DryRun : " + analytics.isDryRunEnabled());
         }
         return mTrackers.get(trackerName);
     }
}
