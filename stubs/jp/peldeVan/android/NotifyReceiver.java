/*
 * Stand-in for the F.O.X SDK's NotifyReceiver (push-open tracking, not served by a registry):
 * records each broadcast it is handed in AdManager.SENT.
 */
package jp.peldeVan.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotifyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AdManager.record("notify " + intent.getAction());
    }
}
