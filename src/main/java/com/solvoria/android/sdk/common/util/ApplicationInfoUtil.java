/*
 * Reads this app's version name and display label from the PackageManager, and returns fixed
 * fallbacks when a lookup yields nothing.
 */
package com.solvoria.android.sdk.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * アプリケーションインフォメーションのためのユーティリティ
 *
 *
 *
 */
public class ApplicationInfoUtil {

	/**
	 * Private so the class holds only static helpers.
	 */
	private ApplicationInfoUtil () {
		// do nothing.
	}

	/**
	 *
	 * アプリケーションのバージョン名を取得する
	 *
	 * @param context
	 * context
	 * @return String
	 * アプリケーションのバージョン名
	 */
	public static String getVersionName(Context context) {
		// This value is kept when the package lookup throws NameNotFoundException.
		String versionName="1.0.0";

		PackageInfo pinfo = null;
		try {
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// do nothing.
		}

		return versionName;

	}

	/**
	 *
	 * アプリケーション名を取得する
	 *
	 * @param context
	 * context
	 * @return String
	 * アプリケーション名
	 */
	public static String getAppName(Context context){
		String appName="noName";

		final PackageManager pm = context.getPackageManager();
        // Scans every installed application for entries whose package name equals this context's
        // package. If several matched, the last label would win, and "noName" stays when none
        // match.
        List<ApplicationInfo> appInfoList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo ai : appInfoList) {
            if (ai.packageName != null && ai.packageName.equals(context.getPackageName()) && ai.loadLabel(pm).toString() != null) {
            	appName = ai.loadLabel(pm).toString();
            }
        }
		
		return appName;
	}
}
