/*
 * Stand-in for the F.O.X SDK's AdManager (ad-conversion tracking, not served by a registry):
 * records and logs each conversion it is given in SENT; sends nothing.
 */
package jp.peldeVan.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdManager {
    /** Every call the F.O.X stand-ins were given, oldest first. */
    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

    public AdManager(Context context) {
    }

    static void record(String what) {
        Log.d("F.O.X", what);
        SENT.add(what);
    }

    public void sendConversion(String url) {
        record("conversion " + url);
    }

    public void sendConversionWithCAReward(String url) {
        record("conversionWithCAReward " + url);
    }

    public void setUrlScheme(Intent intent) {
        record("urlScheme " + intent.getData());
    }

    public void sendReengagementConversion(Intent intent) {
        record("reengagement " + intent.getData());
    }
}
