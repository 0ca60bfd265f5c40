/*
 * Drives a coin purchase end to end under Robolectric. setUp starts StandInServer and binds
 * BillingStandIn as the in-app billing service. buy signs in through the login dialog, opens the
 * buy-coin page, calls the purchase page's JavaScript interface and hands the billing answer back
 * to the purchase screen. Each test then checks what AdManager.SENT recorded. The first test calls
 * billing.pay() before buy and the second does not, and that alone decides whether an LTV
 * conversion or an error alert follows.
 */
package jp.melvoza.game.common.foundation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.dialog.AbstractWebDialogFragment;
import com.solvoria.android.sdk.purchase.PurchaseDialogFragment;
import com.solvoria.android.sdk.purchase.SolvoriaPurchaseActivity;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.melvoza.game.common.foundation.data.MelvozaUserData;
import jp.melvoza.game.common.foundation.setting.GamePlatformSetting;
import jp.melvoza.game.common.foundation.setting.GameSetting;
import jp.peldeVan.android.AdManager;
import standin.BillingStandIn;
import standin.StandInServer;

/** A coin bought from the game's buy-coin page, through IABilling and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoinPurchaseTest {
    /**
     * Created fresh in setUp and registered as the binder for the billing bind intent; its
     * buyResult gives the answer that buy delivers to the purchase screen.
     */
    private BillingStandIn billing;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        billing = new BillingStandIn(app);
        // Robolectric returns this binder whenever the app binds with BillingStandIn.bindIntent(),
        // so the app's billing calls reach this object.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BillingStandIn.bindIntent(),
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        // SENT is static and outlives a test; clearing it keeps an earlier test's events from
        // satisfying this test's checks.
        AdManager.SENT.clear();
    }

    /**
     * Polls done up to 250 times, running queued main-looper tasks and sleeping 20 ms between
     * checks, so it waits at most about 5 seconds; on timeout it returns quietly and leaves the
     * failure to the caller's assertion.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Signs in from the game's login page (the SDK's login dialog, whose WebView loads nothing
     * here, gets the stand-in's redirect), then opens the buy-coin page, chooses the coin and hands
     * the billing screen's answer back.
     */
    private void buy(String sku) throws Exception {
        MainActivity main = Robolectric.buildActivity(jp.melvoza.bf.activity.MainActivity.class).setup().get();
        // True means the game screen handled the login URL itself; idling the looper then lets the
        // SDK's login dialog show.
        assertTrue(shadowOf(main.webView).getWebViewClient().shouldOverrideUrlLoading(main.webView, StandInServer.BASE_URL + "login/"));
        shadowOf(Looper.getMainLooper()).idle();
        WebView login = ((AbstractWebDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_tag")).getWebView();
        // Requests the authorize URL the dialog loaded, adding user=buyer, and stops at the
        // redirect so its Location header can be handed to the dialog's client as if the WebView
        // had followed it.
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(login).getLastLoadedUrl() + "&user=buyer").openConnection();
        authorize.setInstanceFollowRedirects(false);
        shadowOf(login).getWebViewClient().onPageStarted(login, authorize.getHeaderField("Location"), null);
        // Sign-in counts as done only when the main WebView has loaded GameSetting.URL_HOME and
        // MelvozaUserData.isLogin is set.
        await(() -> GameSetting.URL_HOME.equals(shadowOf(main.webView).getLastLoadedUrl()) && MelvozaUserData.isLogin);

        assertTrue(shadowOf(main.webView).getWebViewClient().shouldOverrideUrlLoading(main.webView, GamePlatformSetting.URL_BUY_COIN));
        // Robolectric only records the purchase screen's start intent, so the screen is built here
        // from that intent once it appears.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        SolvoriaPurchaseActivity screen = Robolectric.buildActivity(SolvoriaPurchaseActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        await(() -> screen.getSupportFragmentManager().findFragmentByTag(PurchaseDialogFragment.TAG) != null);
        WebView web = ((PurchaseDialogFragment) screen.getSupportFragmentManager().findFragmentByTag(PurchaseDialogFragment.TAG)).getWebView();
        // the page's "android" interface, as the page's script calls it
        Object page = shadowOf(web).getJavascriptInterface("android");
        // setAccessible lets the call go through even when the interface's class is not public to
        // this test.
        Method purchase = page.getClass().getMethod("purchase", String.class);
        purchase.setAccessible(true);
        purchase.invoke(page, sku);
        // The screen's billing intent sender carries the request code that onActivityResult must
        // get back.
        await(() -> shadowOf(screen).getLastIntentSenderRequest() != null);
        Instrumentation.ActivityResult answer = billing.buyResult();
        // onActivityResult is protected on Activity, so reflection delivers the billing answer
        // with the screen's own request code.
        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(screen, shadowOf(screen).getLastIntentSenderRequest().requestCode, answer.getResultCode(), answer.getResultData());
    }

    @Test
    public void aPaidCoinEndsInTheLtvConversionWithItsSkuAndPrice() throws Exception {
        // Makes BillingStandIn answer this purchase as paid.
        billing.pay();
        buy("coin500");
        // Waits for any event entry first, then requires the exact LTV entry with SKU and price;
        // the whole SENT list is the failure message.
        await(() -> AdManager.SENT.stream().anyMatch(s -> s.startsWith("event")));
        assertTrue(AdManager.SENT.toString(), AdManager.SENT.contains("ltv 3841 {_price=500, _sku=coin500}"));
    }

    @Test
    public void anUnpaidCoinEndsInTheErrorAlertWithNoConversion() throws Exception {
        // No pay() call, so the billing answer is not a payment.
        buy("coin100");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error: "));
        // Matches the LTV prefix without its parameters, so any LTV conversion at all fails the
        // test.
        assertTrue(AdManager.SENT.toString(), AdManager.SENT.stream().noneMatch(s -> s.startsWith("ltv 3841")));
    }
}
