/*
 * Checks the opt-out flow. openOptOutView starts CampOptOutActivity, whose WebView loads the
 * opt-out page. A call through the page's JS interface then stores advertising as disabled and
 * closes the activity.
 */
package jp.co.cyberagent.camp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.co.cyberagent.camp.activity.CampOptOutActivity;
import jp.co.cyberagent.camp.constant.TrackingConst;
import jp.co.cyberagent.camp.js.Interface.CampOptoutJsInterface;
import jp.co.cyberagent.camp.tracking.CampCvTracking;
import jp.co.cyberagent.camp.util.io.ApplicationFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CampOptOutTest {

    @Test
    public void optOutPageStoresAdvertisingDisabled() {
        // create() is enough here, since the host only has to start another activity.
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        CampCvTracking.openOptOutView(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CampOptOutActivity.class.getName(), started.getComponent().getClassName());

        CampOptOutActivity optOut = Robolectric.buildActivity(CampOptOutActivity.class, started).setup().get();
        // The WebView is read as the first child of the content view, where the activity places
        // it.
        WebView webView = (WebView) ((ViewGroup) optOut.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView page = shadowOf(webView);
        assertEquals(TrackingConst.CAMP_OPTOUT_VIEW_URL, page.getLastLoadedUrl());

        // the page's "off" button
        ((CampOptoutJsInterface) page.getJavascriptInterface(CampOptOutActivity.JS_INTERFACE_NAME)).setOptout("0");

        assertTrue(optOut.isFinishing());
        // The value is read back under the key named here; it is JSON text that must hold
        // advertising_enabled "0".
        String stored = ApplicationFileManager.getApplicationContextValue(optOut, "KEY_ADVERTISING_ENABLED_PARAMETER");
        assertTrue(stored, stored.contains("\"advertising_enabled\":\"0\""));
    }
}
