/*
 * Fetches system services from a Context, turning security or cast failures into a null return
 * that callers must check.
 */
package jp.melvoza.game.common.gpnoti.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;

public class SystemUtils {

	/**
	 * PowerManager を取得する。
	 * 取得に失敗した場合は null を返す。
	 */
	public static PowerManager getPowerManager(Context context) {
		PowerManager powerManager = null;
		try {
			// getSystemService can also return null by itself, so null covers both that and the
			// two caught exceptions.
			powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		} catch (SecurityException e) {
		} catch (ClassCastException e) {
		}
		return powerManager;
	}

	/**
	 * ActivityManager を取得する。
	 * 取得に失敗した場合は null を返す。
	 */
	public static ActivityManager getActivityManager(Context context) {
		ActivityManager activityManager = null;
		try {
			activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		} catch (SecurityException e) {
		} catch (ClassCastException e) {
		}
		return activityManager;
	}
}
