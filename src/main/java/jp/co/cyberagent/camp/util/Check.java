/*
 * Reports whether either of two hard-coded packages is installed, by asking the PackageManager for
 * each one's ApplicationInfo.
 */
package jp.co.cyberagent.camp.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class Check {
	public static boolean isGetRoot(Context context) {
		boolean bRet = false;
		if (isExistApp("com.noshufou.android.su", context)) {
			bRet = true;
		}

		// Both lookups always run; the result is true if at least one package is found.
		if (isExistApp("eu.chainfire.supersu", context)) {
			bRet = true;
		}

		return bRet;
	}

	private static boolean isExistApp(String packageName, Context context) {
		boolean exists = false;

		// パッケージマネージャーオブジェクトを取得
		PackageManager pm = context.getPackageManager();

		try {
			// 指定したパッケージが存在するかチェック
			pm.getApplicationInfo(packageName, 0);
			exists = true;
		} catch (PackageManager.NameNotFoundException e) {
			exists = false;
		}

		return exists;
	}

}
