/*
 * Schedules and cancels alarm-driven local notifications. setLocalNotification URL-decodes the
 * message and packs the id, text and optional sound name into a broadcast Intent aimed at
 * LocalNotificationReceiver, then registers it with AlarmManager. cancelLocalNotification rebuilds
 * a PendingIntent with the same request code and target so AlarmManager finds the same pending
 * alarm and drops it. messageId is both the PendingIntent request code and an extra, so there is
 * one pending alarm per id.
 */
package jp.melvoza.game.common.foundation.localNotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.melvoza.game.common.foundation.util.LogUtil;

/**
 * ローカル通知関連のutilクラス。
 * setLocalNotificationでアラーム時刻とメッセージを指定します。
 */
public class LocalNotificationManager {
	/**
	 * ローカル通知を設定する
	 * @param messageId 通知ID
	 * @param message 通知メッセージ
	 * @param notificationTime 通知時間（long形式（ミリ秒））
	 * @param soundId （オプション）通知SE
	 * @param context コンテキスト
	 */
	public static void setLocalNotification(int messageId, String message, long notificationTime, String soundId, Context context) {
		
		// If decoding throws UnsupportedEncodingException, the notification text stays empty.
		// Decoding turns '+' into a space and %XX into bytes, so "Hi+there%21" becomes "Hi
		// there!".
		String decodedMessage = "";
		try {
			decodedMessage = URLDecoder.decode(message, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(context, LocalNotificationReceiver.class);
		intent.putExtra(LocalNotificationReceiver.TAG_NOTI_MESSAGE_ID, messageId);
		intent.putExtra(LocalNotificationReceiver.TAG_NOTI_MESSAGE, decodedMessage);
		// With no sound name the extra is left out, and the receiver then reads null for it.
		if(soundId != null) {
			intent.putExtra(LocalNotificationReceiver.TAG_NOTI_SOUND_ID, soundId);
		}
		// PendingIntent matching ignores extras, so scheduling an id that is already pending
		// yields the same PendingIntent. FLAG_UPDATE_CURRENT replaces its extras, and set() then
		// replaces the earlier alarm instead of adding a second one.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, messageId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP reads notificationTime as wall-clock milliseconds since the epoch and wakes
		// the device when it fires.
		alarm.set(AlarmManager.RTC_WAKEUP, notificationTime, pIntent);
		LogUtil.d("dev@ setLocalNotification: " + messageId + " notificationTime[ms]: " + notificationTime + " message: " + decodedMessage + " soundId: " + soundId);

	}
	/**
	 * ローカル通知をキャンセルする
	 * @param messageId 通知ID
	 * @param context コンテキスト
	 */
	public static void cancelLocalNotification(int messageId, Context context) {
		// Extras play no part in matching; the request code and the receiver class are what make
		// this PendingIntent equal to the one scheduled.
		Intent intent = new Intent(context, LocalNotificationReceiver.class);
		intent.putExtra(LocalNotificationReceiver.TAG_NOTI_MESSAGE_ID, messageId);
		PendingIntent pIntent = PendingIntent.getBroadcast(context, messageId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Removes any pending alarm for this id; it does nothing if none is scheduled.
		alarm.cancel(pIntent);
		LogUtil.d("dev@ local notification canceled: " + messageId);
	}
}
