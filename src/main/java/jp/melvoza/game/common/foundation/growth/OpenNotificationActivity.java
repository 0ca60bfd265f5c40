/*
 * Records a push-notification launch, starts the app's launcher activity in a new task, then
 * finishes itself so it never stays on screen.
 */
package jp.melvoza.game.common.foundation.growth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * レシーバーが受け取った情報用アクティビティ
 */

public class OpenNotificationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GrowthSendEvent.notiOpen();
		startActivity(getPackageManager()
				.getLaunchIntentForPackage(getPackageName())
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		finish();
	}
}
