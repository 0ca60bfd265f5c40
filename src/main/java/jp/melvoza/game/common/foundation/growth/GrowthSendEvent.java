/*
 * Reports app events and user tags to Growth Push, and keeps a once-per-day boot counter in the
 * growth_send_date shared preferences. lastBoot relies on getTodayFirstBoot, which both answers
 * whether today's date differs from the stored one and, when it does, saves today's date and sets
 * the LAST_BOOT tag.
 */
package jp.melvoza.game.common.foundation.growth;

import android.content.Context;
import android.content.SharedPreferences;

import com.growthpush.GrowthPush;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Growth連携
 */
public class GrowthSendEvent {
	private static String PREF_KEY = "growth_send_date";
	private static String DATE_KEY = "date";
	private static String TOTAL_LOGIN_KEY = "total_login";

	/**
	 * 通知から立ち上がった場合
	 */
	public static void notiOpen(){
		GrowthPush.getInstance().trackEvent("Launch via push notification");
	}

	/**
	 * 新規登録した場合
	 */
	public static void newRegist(){
		GrowthPush.getInstance().trackEvent("NEW_REGIST");
	}
	/**
	 * growth用タグ処理
	 */
	public static void lastBoot(Context context){
		// Because the check saves today's date, a second call on the same day skips the count; on
		// a new day a stored total of 4 becomes 5 and the TOTAL_BOOT tag is sent as "5".
		if(getTodayFirstBoot(context)){
			// 起動回数をカウントアップする
			SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
			int loginDay = pref.getInt(TOTAL_LOGIN_KEY,0);
			loginDay++;
			GrowthPush.getInstance().setTag("TOTAL_BOOT",String.valueOf(loginDay));
			SharedPreferences.Editor edit = pref.edit();
			edit.putInt(TOTAL_LOGIN_KEY,loginDay);
			edit.commit();
		}
	}
	/**
	 * 今日はじめてのbootかチェック
	 */
	private static boolean getTodayFirstBoot(Context context){
		boolean isFirst = false;
		SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		String saveDateStr = pref.getString(DATE_KEY, "");
		// 現在の日時を取得
		Date nowDate = new Date();

		// Days are compared as yyyy-MM-dd strings in the device's default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE);
		SharedPreferences.Editor editor = pref.edit();
		if (!saveDateStr.equals("")) {
			String nowDateStr = dateFormat.format(nowDate);
			if (nowDateStr.equals(saveDateStr)) {
				isFirst = false;
				return isFirst;
			} else {
				editor.putString(DATE_KEY,dateFormat.format(nowDate));
				editor.commit();
			}
		} else {
			editor.putString(DATE_KEY,dateFormat.format(nowDate));
			editor.commit();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE);
		GrowthPush.getInstance().setTag("LAST_BOOT",sdf.format(nowDate));
		return true;
	}
}
