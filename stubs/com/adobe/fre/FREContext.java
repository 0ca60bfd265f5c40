/*
 * Stand-in for Adobe AIR's FREContext (native-extension context, AIR SDK, not served by a
 * registry): the host hands it the activity the AIR runtime would give.
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
    private Activity activity;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    /** The AIR runtime's part: the activity the extension runs in. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
