/*
 * Builds tracking payloads and sends them through a new SolvoriaTrackingClient on each call,
 * logging failures instead of throwing them. sendTrack puts the action and option values into a
 * map and sends the given uuid as an X-SessionId header through a header listener. The constants
 * are the map keys and action values that callers use.
 */
package com.solvoria.android.sdk.common.util;

import android.content.Context;

import com.solvoria.android.sdk.common.core.SolvoriaCustomHeaderListener;
import com.solvoria.android.sdk.common.core.SolvoriaManager;
import com.solvoria.android.sdk.common.core.SolvoriaTrackingClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpMessage;

public class TrackingUtil
{

    /**
     * ログ出力用
     */
    private final static String TAG = TrackingUtil.class.getSimpleName();

    /**
     * Keys of the tracking map; sendTrack fills action and option.
     */
    public static final String TRACKING_ACTION_KEY_ACTION = "action";
    public static final String TRACKING_ACTION_KEY_OPTION = "option";
    public static final String TRACKING_ACTION_KEY_URL = "url";

    /**
     * Values for the action key.
     */
    public static final String TRACKING_ACTION_VALUE_KPI_ACTION = "kpi-action";
    public static final String TRACKING_ACTION_VALUE_KPI_TAP = "kpi-tap";
    public static final String TRACKING_ACTION_VALUE_KPI_VIEW = "kpi-view";
    public static final String TRACKING_ACTION_VALUE_KPI_STATUS = "kpi-status";

    /**
     * uuid is final so the anonymous listener below can capture it.
     */
    public static void sendTrack(SolvoriaManager solvoriaManager, Context ctx, String actionValue, String eventData,final String uuid)
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put(TRACKING_ACTION_KEY_ACTION, actionValue);
        map.put(TRACKING_ACTION_KEY_OPTION, eventData);

        SolvoriaCustomHeaderListener headerlistener = new SolvoriaCustomHeaderListener()
        {
            // Left empty, so this listener adds no OAuth header to tracking requests.
            @Override
            public void setOAuthHeader(HttpMessage httpMethod)
            {

            }

            @Override
            public void setHeader(HttpMessage httpMethod)
            {
                // Sets the uuid from sendTrack on each message this listener is given.
                httpMethod.setHeader("X-SessionId", uuid);
            }
        };
        sendTracker(solvoriaManager, ctx, map, headerlistener);

    }

    public static void sendTracker(SolvoriaManager manager, Context ctx, Map<String, String> trackDataMap)
    {
        try
        {
            // A new client is built for every send, so nothing is shared between calls.
            SolvoriaTrackingClient tracker = new SolvoriaTrackingClient(manager);
            tracker.send(trackDataMap);
        }
        catch (Exception e)
        {
            // The exception is logged and dropped, so a tracking failure never reaches the caller.
            LogUtil.e(TAG, "Tracking error occur.", e);
        }
    }

    public static void sendTracker(SolvoriaManager manager, Context ctx, Map<String, String> trackDataMap,
            SolvoriaCustomHeaderListener headerListener)
    {
        try
        {
            SolvoriaTrackingClient tracker = new SolvoriaTrackingClient(manager);
            tracker.send(trackDataMap,headerListener);
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "Tracking error occur.", e);
        }
    }

}
