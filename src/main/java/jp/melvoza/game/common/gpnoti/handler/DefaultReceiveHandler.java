/*
 * Reads the "message" extra from a received push intent and picks how to show it based on the
 * screen state. When the screen is on it shows a long toast. Otherwise it posts a status bar
 * notification that opens the app's launch activity. If the power manager is null, the
 * notification path is used.
 */
package jp.melvoza.game.common.gpnoti.handler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import jp.melvoza.game.common.gpnoti.utils.SystemUtils;

/**
 * 標準のプッシュ受信ハンドラ.<br>
 * 画面が点いていればメッセージをその場で表示し、そうでなければステータスバーに通知する。
 */
public class DefaultReceiveHandler implements ReceiveHandler {

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager powerManager = SystemUtils.getPowerManager(context);
        if (powerManager != null && powerManager.isScreenOn()) {
            showAlert(context, intent);
        } else {
            addNotification(context, intent);
        }
    }

    /**
     * メッセージをその場で表示する
     */
    public void showAlert(Context context, Intent intent) {
        Toast.makeText(context, intent.getStringExtra("message"), Toast.LENGTH_LONG).show();
    }

    /**
     * ステータスバーに通知する。タップでアプリを起動する。
     */
    public void addNotification(Context context, Intent intent) {
        // The launch intent comes from the package manager, so a tap opens whichever activity the
        // app declares as its launcher.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(
                context.getPackageName());
        // The notification tag is fixed per package and the id is always 1, so each new message
        // replaces the previous notification instead of adding another.
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(intent.getStringExtra("message"))
                .setContentIntent(PendingIntent.getActivity(context, 0, launchIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true).getNotification();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
                "GpNoti" + context.getPackageName(), 1, notification);
    }
}
