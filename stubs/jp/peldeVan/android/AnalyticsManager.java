/*
 * Stand-in for the F.O.X SDK's AnalyticsManager (session and event analytics, not served by a
 * registry): records each call in AdManager.SENT.
 */
package jp.peldeVan.android;

import android.app.Activity;

public class AnalyticsManager {

    public static void sendStartSession(Activity activity) {
        AdManager.record("startSession " + activity.getClass().getName());
    }

    public static void sendEvent(Activity activity, String eventName, String action, String label,
            String orderId, String sku, String itemName, double price, int quantity, String currency) {
        AdManager.record("event " + eventName + " " + action + " " + label + " " + orderId + " " + sku
                + " " + itemName + " " + price + " " + quantity + " " + currency);
    }
}
