/*
 * Sends GpNoti events for notification opens and registration. It also keeps two once-per-day
 * counters, boots and logins, in one private SharedPreferences file. Each lastX method asks its
 * getTodayFirstX helper whether today's yyyy-MM-dd differs from the stored date; the helper saves
 * the new date and sets a LAST_ tag. Only then is the total read, incremented, tagged and saved.
 * The two counters use separate date and total keys, so each advances at most once per calendar
 * day.
 */
package jp.melvoza.game.common.foundation.gpnoti;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.melvoza.game.common.foundation.util.LogUtil;
import jp.melvoza.game.common.gpnoti.GpNoti;

public class GpNotiSendEvent {
	/**
	 * The trailing space separates the base name from an appended notification ID, e.g. ID "42"
	 * gives "Launch via push notification 42".
	 */
	private static final String EVENT_NAME_PUSH_NOTIFICATION = "Launch via push notification ";
	
	// KEY
	private static String PREF_KEY = "growth_send_date"; // Preferenceのキー
	private static String DATE_KEY = "date"; // 保存されている年月日を指定するキー LastBoot
	private static String DATE_KEY2 = "date_2"; // 保存されている年月日を指定するキー LastLogin
	private static String TOTAL_LOGIN_KEY = "total_login"; // 累計の起動数が保存されているキー Boot
	private static String TOTAL_LOGIN_KEY_2 = "total_login_2"; // 累計のログイン数が保存されているキー LoginCount
	
	/**
	 * Push通知経由でローンチされた際に送信されます。
	 */
	public static void notiOpen() {
		GpNoti.getInstance().trackEvent(EVENT_NAME_PUSH_NOTIFICATION);
	}
	
	// 通知IDをイベント名に付けて送信
	public static void notiOpen(String notificationId) {
		LogUtil.d("Foundation@ debug GpNotiSendEvent notiOpen() notificationId = " + notificationId);
		// A null ID sends the base name with its trailing space.
		GpNoti.getInstance().trackEvent(EVENT_NAME_PUSH_NOTIFICATION + (notificationId == null ? "" : notificationId));
	}
	
	/**
	 * 登録イベントを送信します。
	 */
	public static void newRegist() {
		GpNoti.getInstance().trackEvent("Register");
	}
	
	/**
	 * その日の初回起動時に累計起動回数を送信します。
	 */
	public static void lastBoot(Context ctx) {
		// 当日の現在時刻を記録。送信前に日付判定。
		if(getTodayFirstBoot(ctx)){
			SharedPreferences pref;
			pref = ctx.getSharedPreferences(PREF_KEY, Activity.MODE_PRIVATE);
			// 保存された累計起動回数を取得
			int loginDay = pref.getInt(TOTAL_LOGIN_KEY, 0);
			// A missing total reads as 0, so the first day tags "1"; a stored 3 tags "4" and saves
			// 4.
			loginDay = loginDay + 1; // 初回は0なので+1
			GpNoti.getInstance().setTag("TOTAL_BOOT", String.valueOf(loginDay));
			
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(TOTAL_LOGIN_KEY, loginDay);
			// commit writes synchronously, so the new total is on disk before the method returns.
			editor.commit();
		}
	}
	
	/**
	 * Returns false when the stored date is today; otherwise it stores today and sets LAST_BOOT
	 * before returning true. Calling it therefore uses up the day even if the caller does not
	 * count.
	 */
	private static boolean getTodayFirstBoot(Context ctx) {
		Date nowDate;
		String nowDateStr;
		String saveDateStr;
		
		boolean result = false;
		SharedPreferences pref;
		pref = ctx.getSharedPreferences(PREF_KEY, Activity.MODE_PRIVATE);
		// 保存されている日付取得
		saveDateStr = pref.getString(DATE_KEY, "");
		nowDate = new Date();
		// The format uses the device's default time zone, so the day boundary follows local time.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE);
		final SharedPreferences.Editor editor = pref.edit();
		// An empty stored date means no boot was ever recorded.
		if(!saveDateStr.equals("")) {
			// 現在の日付を保存形式で取得
			nowDateStr = dateFormat.format(nowDate);
			if(nowDateStr.equals(saveDateStr)) {
				// 今日が保存された日付と等しい
				return result;
			} else {
				// 今日が保存された日付と異なる
				editor.putString(DATE_KEY, dateFormat.format(nowDate));
				editor.commit();
			}
		} else {
			// 今日が初めて起動した日
			editor.putString(DATE_KEY, dateFormat.format(nowDate));
			editor.commit();
		}
		
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE);
		// LAST_BOOT carries the full timestamp, while only the date part is stored for comparison.
		GpNoti.getInstance().setTag("LAST_BOOT", sdf.format(nowDate));
		
		return true;
	}
	
	/**
	 * その日の初回ログイン時に累計ログイン回数を送信します。
	 */
	public static void lastLogin(Context ctx) {
		// 当日の現在時刻を記録。送信前に日付判定。
		if(getTodayFirstLogin(ctx)){
			SharedPreferences pref;
			pref = ctx.getSharedPreferences(PREF_KEY, Activity.MODE_PRIVATE);
			// 保存された起動回数を取得
			int loginDay = pref.getInt(TOTAL_LOGIN_KEY_2, 0);
			loginDay = loginDay + 1; // 初回は0なので+1
			// Stored under TOTAL_LOGIN_KEY_2, so it never touches the boot total.
			GpNoti.getInstance().setTag("LOGIN_COUNT", String.valueOf(loginDay));
			
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(TOTAL_LOGIN_KEY_2, loginDay);
			editor.commit();
		}
	}
	
	/**
	 * Same logic as getTodayFirstBoot, but on DATE_KEY2 and the LAST_LOGIN tag, so login days are
	 * tracked apart from boot days.
	 */
	private static boolean getTodayFirstLogin(Context ctx) {
		Date nowDate;
		String nowDateStr;
		String saveDateStr;
		
		boolean result = false;
		SharedPreferences pref;
		pref = ctx.getSharedPreferences(PREF_KEY, Activity.MODE_PRIVATE);
		// 保存されている日付取得
		saveDateStr = pref.getString(DATE_KEY2, "");
		
		nowDate = new Date();
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE);
		final SharedPreferences.Editor editor = pref.edit();
		if(!saveDateStr.equals("")) {
			// 現在の日付を保存形式で取得
			nowDateStr = dateFormat.format(nowDate);
			if(nowDateStr.equals(saveDateStr)) {
				// 今日が保存された日付と等しい
				return result;
			} else {
				// 今日が保存された日付と異なる
				editor.putString(DATE_KEY2, dateFormat.format(nowDate));
				editor.commit();
			}
		} else {
			// 今日が初めて起動した日
			editor.putString(DATE_KEY2, dateFormat.format(nowDate));
			editor.commit();
		}
		
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE);
		GpNoti.getInstance().setTag("LAST_LOGIN", sdf.format(nowDate));
		
		return true;
	}
}
