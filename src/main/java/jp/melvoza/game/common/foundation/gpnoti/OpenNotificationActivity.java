/*
 * Handles a tapped notification: it reads the notification ID and URL extras, initializes and
 * registers GpNotiApi, and records the open event. It then launches the app's start activity in a
 * new task, passing the URL along, and finishes itself.
 */
package jp.melvoza.game.common.foundation.gpnoti;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solvoria.android.sdk.common.util.StringUtil;

import jp.melvoza.game.common.foundation.gcm.GCMIntentService;
import jp.melvoza.game.common.foundation.util.LogUtil;

public class OpenNotificationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// getStringExtra may still give null when the extra is absent; notiOpen accepts null.
		String notificationId = "";
		String url = null;
		if (intent != null) {
			notificationId = intent.getStringExtra("notificationId");
			
			LogUtil.d("Foundation@ debug OpenNotificationActivity onCreate() getUrlExtra() START");
			url = GCMIntentService.getUrlExtra(intent);
		}
		// initialize must come first, since registDevice reads the saved user ID from the store
		// initialize creates.
		GpNotiApi.getInstance().initialize(this);
		GpNotiApi.getInstance().registDevice();
		GpNotiSendEvent.notiOpen(notificationId);
		
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName())
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The URL is passed to the launch intent only when it is not blank.
		if(StringUtil.isNotBlank(url)) {
			LogUtil.d("Foundation@ debug OpenNotificationActivity onCreate() putUrlExtra() START");
			GCMIntentService.putUrlExtra(url, launchIntent);
		}
		
		startActivity(launchIntent);
		// Finishing keeps this activity off the back stack once the app is started.
		finish();
	}
}
