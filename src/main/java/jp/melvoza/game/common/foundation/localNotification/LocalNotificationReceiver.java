/*
 * Handles the alarm broadcast scheduled by LocalNotificationManager. It reads the id, text and
 * sound name from the extras and posts a notification titled with the app label, whose tap opens
 * the app's launch activity. Whether a sound plays, and which one, is decided by GCMIntentService
 * helpers and the SoundEnableUtil setting. Every notification is posted under id 0, so a new one
 * replaces the one already shown.
 */
package jp.melvoza.game.common.foundation.localNotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import jp.melvoza.game.common.foundation.gcm.GCMIntentService;
import jp.melvoza.game.common.foundation.util.LogUtil;
import jp.melvoza.game.common.foundation.util.SoundEnableUtil;

/**
 * ローカル通知を受け取るレシーバ。
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
	/**
	 * Extra keys shared with LocalNotificationManager; the sender and this receiver must use the
	 * same constants.
	 */
	public static final String TAG_NOTI_MESSAGE_ID = "local.noti.messageId";
	public static final String TAG_NOTI_MESSAGE = "local.noti.message";
	public static final String TAG_NOTI_SOUND_ID = "local.noti.soundId";
	@Override
	public void onReceive(Context context, Intent intent) {
		PackageManager packageManager = context.getPackageManager();
		Intent packageIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
		// setFlags returns the same Intent, so newIntent and packageIntent are one object.
		Intent newIntent = packageIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Request code 0 and no flags, so every notification shares this one launch PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, newIntent, 0);

		// Falls back to 0 when the extra is missing; the id is only logged here.
		int messageId = intent.getIntExtra(TAG_NOTI_MESSAGE_ID, 0);
		LogUtil.d("dev@ notification received: " + messageId);
		
		final String message = intent.getStringExtra(TAG_NOTI_MESSAGE);
		String soundId = intent.getStringExtra(TAG_NOTI_SOUND_ID);
		// soundId is null when the scheduler omitted it and is passed to prepareFileName as is.
		soundId = GCMIntentService.prepareFileName(soundId);

		// アプリアイコン取得
		int icon = 0;
		// If the lookup fails, icon stays 0.
		try {
			icon = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).icon;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String appName = packageManager.getApplicationLabel(context.getApplicationInfo()).toString();
		
		// Notificationの生成
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The message doubles as ticker text, and the post time is taken as now.
		Notification notification = new Notification(icon, message, System.currentTimeMillis());

		notification.setLatestEventInfo(context.getApplicationContext(), appName, message, contentIntent);
		
		// The condition reduces to this: a sound is set unless notification SE is enabled and the
		// user's KEY_NOTI_SE setting is off. For example, enabled with the setting on plays a
		// sound, and enabled with the setting off stays silent.
		if(!GCMIntentService.isNotiSeEnable(context) || (GCMIntentService.isNotiSeEnable(context) && SoundEnableUtil.getSoundEnable(context, SoundEnableUtil.KEY_NOTI_SE))) {
			Uri uri = GCMIntentService.getNotiSoundUriFromSoundName(context, soundId);
			if(uri != null) {
				notification.sound = uri;
			} else {
				// With no custom sound URI, the system default notification sound is used.
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
		}

		// The fixed id 0 ignores messageId, so only the latest notification stays visible.
		nm.notify(0, notification);
	}
	
}
