/*
 * Checks connectivity through the system connectivity service.
 */
package com.solvoria.android.sdk.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * ネットワーク状態ユーティリティ
 */
public class NetworkUtil {

	private NetworkUtil() {
	}

	/**
	 * ネットワークに接続されているかどうか
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network means there is no connection at all, so it is treated as
		// disconnected.
		return info != null && info.isConnected();
	}
}
