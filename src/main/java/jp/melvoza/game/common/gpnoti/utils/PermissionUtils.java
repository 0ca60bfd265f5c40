/*
 * Decides whether the app holds a permission. It first checks that the manifest requests it, then
 * asks the system whether it is granted to the current process. Anything it cannot confirm counts
 * as not granted.
 */
package jp.melvoza.game.common.gpnoti.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * <p>パーミッション関連のユーティリティクラス。</p>
 * 
 */
public class PermissionUtils {

	/**
	 * パーミッションが許可済みかをチェックする
	 * 
	 * @param context コンテキスト
	 * @param permission パーミッションの文字列 例）android.Manifest.permission.INTERNET
	 * @return パーミッションが許可済みならtrue、未許可ならfalse
	 */
	public static boolean permitted(Context context, String permission) {
		boolean isPermitted = false;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS);

			String[] requestedPermissions = packageInfo.requestedPermissions;
			// パーミッションを一つも要求していない場合は null になる
			if (requestedPermissions == null) {
				return isPermitted;
			}
			// A permission missing from the manifest returns false without querying grant state.
			for (String requestedPermission : requestedPermissions) {
				if (requestedPermission.equals(permission)) {
					// Checks against this process's pid and uid, so the answer reflects the
					// running app itself.
					isPermitted = context.checkPermission(permission, android.os.Process.myPid(),
							android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
					break;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// チェックできないので未許可と判定
		}
		return isPermitted;
	}
}
