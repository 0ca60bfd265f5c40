/*
 * Sends the INSTALL_REFERRER broadcast and checks what FrmIdReceiver stores. In both cases shown,
 * the whole referrer string becomes the FrmId. Only the camp_c…_s…_u… form also stores a
 * KEY_CV_PARAMETER JSON value.
 */
package jp.melvoza.game.common.foundation.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import jp.co.cyberagent.camp.util.io.ApplicationFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrmIdReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void broadcastReferrer(String referrer) {
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // assertions.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installReferrerStoresFrmIdAndCampReferrer() {
        // The parts after camp map to JSON keys: c123 to i4c, s45 to sbr and u678 to i4u.
        broadcastReferrer("camp_c123_s45_u678");

        assertEquals("camp_c123_s45_u678", FrmIdReceiver.getFrmId(context));
        String cv = ApplicationFileManager.getApplicationContextValue(context, "KEY_CV_PARAMETER");
        // Checked by substring, so the order of fields in the JSON does not matter.
        assertTrue(cv, cv.contains("\"i4c\":\"c123\"") && cv.contains("\"sbr\":\"s45\"") && cv.contains("\"i4u\":\"u678\""));
    }

    @Test
    public void otherReferrerIsStoredAsFrmIdOnly() {
        // Kept as given, still percent-encoded, and no conversion value is saved.
        broadcastReferrer("utm_source%3Dfoo");

        assertEquals("utm_source%3Dfoo", FrmIdReceiver.getFrmId(context));
        assertNull(ApplicationFileManager.getApplicationContextValue(context, "KEY_CV_PARAMETER"));
    }
}
