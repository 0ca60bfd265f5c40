/*
 * Checks the AIR extension's LTV functions end to end against the LtvManager and AdManager stubs:
 * parameters added through addParam go with the next conversion only, and each send is read back
 * from the shared SENT list.
 */
package jp.peldeVan.android.ane.ltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.ane.PeldeVanContext;

@RunWith(RobolectricTestRunner.class)
public class LtvBridgeTest {

    @Test
    public void airHostSendsConversionsWithTheParamsAddedSinceTheLastSend() {
        PeldeVanContext context = new PeldeVanContext();
        context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        Map<String, FREFunction> functions = context.getFunctions();
        // SENT is static and shared by every stub, so it is emptied first to hold only this test's
        // sends.
        AdManager.SENT.clear();

        functions.get("addParam").call(context, new FREObject[] {FREObject.newObject("_sku"), FREObject.newObject("coin100")});
        assertNull(functions.get("sendConversionWithText").call(context,
                new FREObject[] {FREObject.newObject(3841), FREObject.newObject("buy")}));
        functions.get("sendConversion").call(context, new FREObject[] {FREObject.newObject(3839)});
        // a missing argument is caught in the function and sends nothing
        functions.get("sendConversionWithText").call(context, new FREObject[] {FREObject.newObject(3840)});

        // The second entry's {} shows the parameters were cleared after the first send, and the
        // one-argument sendConversionWithText call adds no entry.
        assertEquals("[ltv 3841 buy {_sku=coin100}, ltv 3839 {}]", AdManager.SENT.toString());
    }
}
