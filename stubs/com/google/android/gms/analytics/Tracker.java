/*
 * Stand-in for Google Analytics v4's Tracker (not served by a registry): logs each hit.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final int configResId;
    private String screenName;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.d(GoogleAnalytics.TAG, "tracker " + Integer.toHexString(configResId) + " screen " + screenName + " hit " + params);
    }
}
