/*
 * Stand-in for the F.O.X SDK's NotifyManager (push registration, not served by a registry):
 * holds no stored registration id.
 */
package jp.peldeVan.android;

import android.app.Activity;

public class NotifyManager {

    public NotifyManager(Activity activity, AdManager adManager) {
    }

    public String getRegistrationId() {
        return "";
    }
}
