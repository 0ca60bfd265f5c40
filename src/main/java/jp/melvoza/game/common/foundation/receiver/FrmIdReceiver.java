package jp.melvoza.game.common.foundation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import jp.co.cyberagent.camp.receiver.CampTrackingReceiver;

/**
 * Stores the referrer string delivered with the Play Store install broadcast so it can be read
 * later through getFrmId, then hands the broadcast on to CAMP's receiver (the Play Store delivers
 * it to one receiver only).
 */
public class FrmIdReceiver extends BroadcastReceiver {

    private static final String INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
    private static final String SHARED_PREF_NAME = "ReferrerPref";
    private static final String PARAM_NAME_REFERRER = "referrer";
    private static final String SHARED_PREF_PARAM_NAME_FRM_ID = "frmId";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, so the stored value is only replaced by an install referrer
        // broadcast.
        if (INSTALL_REFERRER.equals(intent.getAction())) {
            String frmId = intent.getStringExtra(PARAM_NAME_REFERRER);
            // A missing extra stores null, and getFrmId then returns "" because no string is found
            // for the key.
            save(SHARED_PREF_PARAM_NAME_FRM_ID, frmId, context);
            new CampTrackingReceiver().onReceive(context, intent);
        }
    }

    private static SharedPreferences getStorage(final Context context) {
        return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getFrmId(final Context context) {
        final SharedPreferences sp = getStorage(context);
        return sp.getString(SHARED_PREF_PARAM_NAME_FRM_ID, "");
    }

    private static void save(final String key, final String value, final Context context) {
        final SharedPreferences sp = getStorage(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is on disk before onReceive returns.
        editor.commit();
    }

}
