/*
 * Static getters for device tags. Model, Android release, locale language and time zone are read
 * directly from the platform. The app's version name and version code come from this app's package
 * info, and those two getters return null when the package info cannot be found.
 */
package jp.melvoza.game.common.gpnoti.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

/**
 * デバイスタグ(端末、OS、言語、タイムゾーン、アプリのバージョンとビルド)の取得
 */
public class DeviceUtils {

	public static String getDevice() {
		return Build.MODEL;
	}

	public static String getOs() {
		return "Android " + Build.VERSION.RELEASE;
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getTimeZone() {
		return TimeZone.getDefault().getID();
	}

	public static String getVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? null : info.versionName;
	}

	public static String getBuild(Context context) {
		PackageInfo info = getPackageInfo(context);
		// versionCode is an int, so it is turned into text, for example 12 becomes "12".
		return info == null ? null : String.valueOf(info.versionCode);
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
