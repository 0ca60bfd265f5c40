/*
 * Keeps a per-process session ID and first-launch state in static fields that init fills, so the
 * getters mean nothing before init runs. With the write-external-storage permission, the ID is
 * read from a ".tcache" file in shared data storage. Otherwise, or when that file is empty, a new
 * ID is made as the SHA-1 hex of an account name or random UUID joined with the device model, and
 * it is saved when permission allows. A first launch is detected when no stored timestamp exists
 * under ".bcache", and the current time is written there on that launch.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.solvoria.android.sdk.common.util.AccountUtil;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.AppInfoUtil;
import com.solvoria.android.sdk.common.util.FileUtil;
import com.solvoria.android.sdk.common.util.StorageUtil;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * セッション管理クラス
 */
class SessionManager {

	private static final String TAG = SessionManager.class.getSimpleName();

	// 初回起動時刻を保持するキャッシュファイル名
	private static final String cacheFileName = Config.CLIENT_ID;

	// セッションID (プロセス起動中のみ有効)
	private static String sessionId = "";

	// 初回起動 (データが保存されていない)
	private static boolean firstBoot;

	// 初回起動日時
	private static long firstBootTime;

	private SessionManager() {
	}

	public static void init(Context context) {
		// セッションIDを読み込む
		String id = null;
		if (AppInfoUtil.hasWriteExternalStoragePermission(context)) {
			id = readSessionId(context);
			AmLog.d(TAG,"loadSessionId = %s", id);
		}

		// セッションIDが無い場合は新規作成して保存
		if (TextUtils.isEmpty(id)) {
			id = generateSessionId(context);
			AmLog.d(TAG, "generateSessionId = %s", id);
			saveSessionId(context, id);
		}
		sessionId = id;

		// 初回起動時刻を読み取る
		firstBootTime = readFirstBootTime(context);

		// 初回起動時刻が無ければ初回起動と判定
		firstBoot = firstBootTime <= 0;

		AmLog.d(TAG, "isFirstBoot = %s", firstBoot);

		// 初回起動時刻が未設定の場合は現在時刻を保存
		if (firstBoot) {
			// 初回起動時刻を保存
			firstBootTime = System.currentTimeMillis();
			saveFirstBootTime(context, firstBootTime);
		}
	}

	/**
	 * 1日以内の初回起動かどうか
	 *
	 * @return 直近の初回起動の場合true
	 */
	public static boolean isFirstBootRecent() {
		// 初回起動後1日以内の場合
		return firstBoot && (System.currentTimeMillis() - firstBootTime) < (1000 * 60 * 60 * 24);
	}

	/**
	 * 初回起動の判定をリセットする。
	 */
	public static void clearFirstBoot() {
		// Only the in-memory flag changes; the saved time stays, so init in a later process reads
		// it and reports no first launch.
		firstBoot = false;
	}

	/**
	 * セッションIDを取得する
	 *
	 * @return セッションID
	 */
	public static String getSessionId() {
		return sessionId;
	}

	// // private method //

	private static long readFirstBootTime(Context context) {
		File cacheFile = new File(getCacheDir(context), cacheFileName);
		String time = FileUtil.readFile(cacheFile);
		if (!TextUtils.isEmpty(time)) {
			try {
				return Long.parseLong(time);
			} catch (NumberFormatException ignore) {
			}
		}
		return 0;
	}

	private static void saveFirstBootTime(Context context, long time) {
		File dir = getCacheDir(context);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileUtil.writeFile(new File(dir, cacheFileName), Long.toString(time));
	}

	private static File getCacheDir(Context context) {
		// The directory depends on the permission at call time, so granting or revoking it later
		// can move the lookup to where no timestamp exists, and init then counts a first launch
		// again.
		if (AppInfoUtil.hasWriteExternalStoragePermission(context)) {
			return new File(StorageUtil.getDataFilesDir(context, "com.solvoria.android.sdk.common"), ".bcache");
		} else {
			return new File(context.getFilesDir(), ".bcache");
		}
	}

	// // Session ID //

	private static String readSessionId(Context context) {

		if (!AppInfoUtil.hasWriteExternalStoragePermission(context)) {
			//permission denied
			AmLog.d(TAG, "loadSessionId permmisson denied");
			return null;
		} else {
			//permission granted
			File cacheFile = new File(StorageUtil.getDataFilesDir(context, "com.solvoria.android.sdk.common"), ".tcache");
			return FileUtil.readFile(cacheFile);
		}
	}

	private static void saveSessionId(Context context, String id) {

		if (!AppInfoUtil.hasWriteExternalStoragePermission(context)) {
			//permission denied
			AmLog.d(TAG, "saveSessionId permmisson denied");
		} else {
			//permission granted
			StorageUtil.createDataFilesDir(context, "com.solvoria.android.sdk.common");
			FileUtil.writeFile(new File(StorageUtil.getDataFilesDir(context, "com.solvoria.android.sdk.common"), ".tcache"), id);
		}

	}

	private static String generateSessionId(Context context) {
		String name = null;
		if (AccountUtil.hasGetAccountsPermission(context)) {
			// 端末に登録されているアカウント名をセッションIDの種にする
			name = AccountUtil.getGoogleAccountName(context);
		}
		if (TextUtils.isEmpty(name)) {
			// アカウント名が取得できない場合はUUID
			name = UUID.randomUUID().toString();
		}
		StringBuilder sb = new StringBuilder(name);
		sb.append('_');
		sb.append(Build.MODEL);
		AmLog.d(TAG, "generateSessionId seed = %s", sb);
		// e.g. the seed "<uuid>_<model>" hashes to 20 bytes, which gives a 40-character lowercase
		// hex ID.
		return bytesToHex(sha1(sb.toString()));
	}

	private static final String bytesToHex(byte[] b) {
		StringBuffer sb = new StringBuffer();
		String tmp = "";
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF turns a signed byte such as -1 into 255, so the result is "ff"
			// rather than "ffffffff"; a single digit gets a leading zero, e.g. 10 becomes "0a".
			tmp = Integer.toHexString((int) b[i] & 0xFF);
			if (tmp.length() == 1) {
				sb.append('0').append(tmp);
			} else {
				sb.append(tmp);
			}
		}
		return sb.toString();
	}

	private static byte[] sha1(String str) {
		MessageDigest msgDig = null;
		try {
			msgDig = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e) {
			AmLog.e(TAG, e);
			return null;
		}
		// getBytes uses the platform's default charset.
		msgDig.update(str.getBytes());
		return msgDig.digest();
	}
}
