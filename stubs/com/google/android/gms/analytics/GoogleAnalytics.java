/*
 * Stand-in for Google Analytics v4's GoogleAnalytics (Google Play services, not served by a
 * registry): keeps the opt-out flag and logs what it is given; sends nothing.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;
    private boolean appOptOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }

    /**
     * Always true here, while the library returns the setDryRun flag, false by default.
     */
    public boolean isDryRunEnabled() {
        return true;
    }

    public void reportActivityStart(Activity activity) {
        Log.d(TAG, "activity start " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        Log.d(TAG, "activity stop " + activity.getClass().getName());
    }

    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
