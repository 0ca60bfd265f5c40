package com.solvoria.android.sdk.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class AppInfoUtil {

	/**
	 * 現在のアプリケーションのアプリケーションラベルを取得する
	 * 
	 * @param context パッケージを取得するコンテキスト
	 * @return アプリケーションラベル
	 */
	public static String getAppLabel(final Context context) {
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm
				.getInstalledApplications(PackageManager.GET_META_DATA);
		String appLabel = "";
		for (ApplicationInfo pkg : packages) {
			if (pkg.packageName != null
					&& pkg.packageName.equals(context.getPackageName())) {
				appLabel = pkg.loadLabel(pm).toString() != null ? pkg.loadLabel(
						pm).toString()
						: appLabel;
			}
		}
		return appLabel;
	}

	private static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * True only when the calling process or this app holds the WRITE_EXTERNAL_STORAGE permission.
	 */
	public static boolean hasWriteExternalStoragePermission(Context context) {
		return hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
	}
}
