/*
 * Stand-in for android.support.v4.content.WakefulBroadcastReceiver (support library r19+, newer
 * than the served support-v4 r7): starts a service while holding a wake lock, released after
 * at most 60 s (completeWakefulIntent, which releases it earlier, has no caller here).
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

    public static ComponentName startWakefulService(Context context, Intent intent) {
        // Adds no wake-lock id extra, unlike the support library.
        ComponentName comp = context.startService(intent);
        if (comp != null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:" + comp.flattenToShortString());
            wl.setReferenceCounted(false);
            wl.acquire(60 * 1000);
        }
        return comp;
    }
}
