/*
 * Stand-in for Google Play services' GCM client (com.google.android.gms.gcm.GoogleCloudMessaging),
 * which no registry serves. register() answers a registration id computed from the package and
 * the sender ids, as the push service would hand one to this device; nothing leaves the machine.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        // Gives a new object on each call, unlike the library's shared instance.
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        return "standin-" + Integer.toHexString((context.getPackageName() + ":" + String.join(",", senderIds)).hashCode());
    }
}
