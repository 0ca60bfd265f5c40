/*
 * Wakeful broadcast receiver that forwards each GCM intent to GCMIntentService while holding a
 * wake lock and marks the broadcast as handled. It also passes the intent to a Fox analytics
 * NotifyReceiver when that analytics is enabled.
 */
package jp.melvoza.game.common.foundation.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import jp.melvoza.game.common.foundation.analytics.FoxAnalyticsManager;
import jp.melvoza.game.common.foundation.util.LogUtil;
import jp.peldeVan.android.NotifyReceiver;

/**
 *
 * GCM受信用の BroadcastReceiver
 * WakefulBroadcastReceiver のサブクラス
 *
 *
 */
public class GCMReceiver extends WakefulBroadcastReceiver {
	
	NotifyReceiver foxReceiver;
	public GCMReceiver() {
        // The Fox receiver is created only when Fox analytics is not disabled at construction
        // time; otherwise it stays null.
        if(foxReceiver == null && !FoxAnalyticsManager.isDisabledFoxAnalytics()) {
            foxReceiver = new NotifyReceiver();
        }
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("Foundation@ debug GCMReceiver onReceive() action=" + intent.getAction());

        // Pointing the same intent explicitly at GCMIntentService lets startWakefulService launch
        // that service in this package while the device is kept awake.
        ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());

        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, intent.setComponent(comp));
        
        // 結果コードを設定する
        setResultCode(Activity.RESULT_OK);

        // Foxapp
		if(foxReceiver != null && !FoxAnalyticsManager.isDisabledFoxAnalytics()){
        	// The disabled flag is checked again for each message, so a receiver created earlier
        	// is skipped if Fox analytics has since been disabled.
        	foxReceiver.onReceive(context, intent);
        }
    }
    
}
