/*
 * Drives IABilling coin purchases end to end under Robolectric. setUp binds the BillingStandIn
 * object as the billing service, starts the SDK, signs a buyer in and creates IABilling on a host
 * activity. Each test then goes through open, page and pay to reach the billing answer. Outcomes
 * arrive in the nested Result callback and are polled for with await while the main looper is
 * pumped. Afterwards PurchaseRoutes.settledOrders and owned() show what the server credited and
 * whether the purchase was consumed.
 */
package com.solvoria.android.sdk.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.Constants;
import com.solvoria.android.sdk.common.OAuthToken;
import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.SolvoriaOAuthActivity;
import com.solvoria.android.sdk.common.dialog.AbstractWebDialogFragment;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.purchase.util.Purchase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.BillingStandIn;
import standin.PurchaseRoutes;
import standin.StandInServer;

/**
 * The app's coin purchase through IABilling, against the billing stand-in and the stand-in
 * purchase server. The dialog's WebView loads nothing here, so the test calls the page's
 * "android" interface and hands the purchase screen's answer to the purchase activity.
 */
@RunWith(RobolectricTestRunner.class)
public class IABillingTest {

    private Application app;
    /**
     * The billing object bound in setUp: tests call pay() on it before buying to get a paid
     * answer, and buyResult() gives the billing screen's answer.
     */
    private BillingStandIn billing;
    /**
     * The host activity passed to IABilling.create; login and purchase screens are started from
     * it, so tests take their intents from its shadow.
     */
    private FragmentActivity game;

    /**
     * Records a callback's outcome. success is kept apart from value because a Void callback, like
     * the login in signIn, succeeds with a null value.
     */
    static class Result<T> implements Solvoria.Callback<T> {
        boolean success;
        T value;
        SolvoriaException failure;

        @Override
        public void onSuccess(T result) {
            success = true;
            value = result;
        }

        @Override
        public void onFailure(SolvoriaException exception) {
            failure = exception;
        }
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        billing = new BillingStandIn(app);
        // Routes the SDK's bind request for the billing intent to the billing object under the
        // Play Store component name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BillingStandIn.bindIntent(),
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        Solvoria.create(app);
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // show the login dialog.
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        signIn();
        // IABilling is created on the same activity, after the sign-in has completed.
        IABilling.create(game);
    }

    /** Signs in through the SDK's login dialog, following its authorize page on the stand-in. */
    private void signIn() throws Exception {
        Result<Void> login = new Result<Void>();
        Solvoria.oAuth().login(game.getSupportFragmentManager(), login);
        authorize(game);
        // await does not fail on timeout, so a login that never succeeds only shows up in later
        // steps.
        await(() -> login.success);
    }

    /** Follows the authorize page of the login dialog shown on screen to its redirect, signing the buyer in. */
    private static void authorize(FragmentActivity screen) throws Exception {
        // Runs pending main-looper work so the login dialog fragment is attached before it is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = ((AbstractWebDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog_tag")).getWebView();
        // user=buyer is appended to the page the dialog loaded, and that page is opened directly
        // because the WebView loads nothing here.
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&user=buyer").openConnection();
        // The redirect is not followed, so the Location header is the address the page would send
        // the WebView to.
        authorize.setInstanceFollowRedirects(false);
        // getHeaderField sends the request; reporting its Location as a page start lets the
        // dialog's WebViewClient finish the login.
        shadowOf(web).getWebViewClient().onPageStarted(web, authorize.getHeaderField("Location"), null);
    }

    @After
    public void tearDown() {
        IABilling.destroy();
    }

    /**
     * Polls up to 250 rounds of 20 ms, about 5 seconds, idling the main looper each round. It
     * returns quietly on timeout, and the assertions that follow report the failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Starts a purchase and opens the purchase screen it asks for. */
    private ActivityController<SolvoriaPurchaseActivity> open(Result<Purchase> result) throws Exception {
        IABilling.startPurchase(result, new HashMap<String, String>());
        // peekNextStartedActivity leaves the intent queued, so the next line can take it with
        // getNextStartedActivity.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(SolvoriaPurchaseActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    /** The page's "android" interface, once the purchase dialog shows. */
    private static PurchaseDialogFragment.JsHandler page(SolvoriaPurchaseActivity screen) throws Exception {
        // The dialog fragment is added after the activity starts, so its lookup is polled first.
        await(() -> screen.getSupportFragmentManager().findFragmentByTag(PurchaseDialogFragment.TAG) != null);
        WebView web = ((PurchaseDialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(PurchaseDialogFragment.TAG)).getWebView();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(Constants.PURCHASE_URL + "coin/giab/selectAmount?behaviorId="));
        // The object the dialog registered under "android" is the one the page script would call.
        return (PurchaseDialogFragment.JsHandler) shadowOf(web).getJavascriptInterface("android");
    }

    /** Chooses sku on the purchase page and hands the billing screen's answer to the purchase activity. */
    private ActivityController<SolvoriaPurchaseActivity> buy(Result<Purchase> result, String sku) throws Exception {
        return pay(open(result), sku);
    }

    private ActivityController<SolvoriaPurchaseActivity> pay(ActivityController<SolvoriaPurchaseActivity> screen, String sku) throws Exception {
        // Choosing the sku as the page would makes the activity launch the billing screen through
        // an IntentSender.
        page(screen.get()).purchase(sku);
        await(() -> shadowOf(screen.get()).getLastIntentSenderRequest() != null);
        Instrumentation.ActivityResult answer = billing.buyResult();
        // The answer is delivered with the request code the activity used, so it is matched to the
        // pending purchase.
        screen.get().onActivityResult(shadowOf(screen.get()).getLastIntentSenderRequest().requestCode,
                answer.getResultCode(), answer.getResultData());
        return screen;
    }

    private boolean owned() throws Exception {
        // True while the billing object still lists any in-app purchase for this package; a
        // consumed purchase no longer appears.
        return !billing.getPurchases(3, app.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty();
    }

    @Test
    public void paidPurchaseIsCreditedOnceConsumedAndGivenToTheCallback() throws Exception {
        billing.pay();
        Result<Purchase> result = new Result<Purchase>();
        buy(result, "coin500");
        await(() -> result.value != null || result.failure != null);

        assertNull(result.failure);
        assertEquals("coin500", result.value.getSku());
        // The callback's order id must occur exactly once among the settled orders: credited, and
        // not twice.
        assertEquals(1, Collections.frequency(PurchaseRoutes.settledOrders(), result.value.getOrderId()));
        assertFalse(owned());
    }

    /**
     * Purchase data changed after the billing service signed it is not credited and the callback
     * hears of the failure; a token nobody issued is refused by the purchase API.
     */
    @Test
    public void forgedPurchaseDataIsNotCreditedAndAnUnissuedTokenIsRefused() throws Exception {
        billing.pay();
        Result<Purchase> result = new Result<Purchase>();
        ActivityController<SolvoriaPurchaseActivity> screen = open(result);
        page(screen.get()).purchase("coin3000");
        await(() -> shadowOf(screen.get()).getLastIntentSenderRequest() != null);
        Intent answer = billing.buyResult().getResultData();
        // Rewrites the order id in the purchase data after it was signed, so the data no longer
        // matches its signature; an order id GPA.x becomes GPA.forgedx.
        answer.putExtra("INAPP_PURCHASE_DATA", answer.getStringExtra("INAPP_PURCHASE_DATA").replace("\"orderId\":\"GPA.", "\"orderId\":\"GPA.forged"));
        // RESULT_OK is passed, so only the tampered data can account for the refusal.
        screen.get().onActivityResult(shadowOf(screen.get()).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, answer);
        await(() -> result.value != null || result.failure != null);

        assertNull(result.value);
        assertNotNull(result.failure);
        assertFalse(PurchaseRoutes.settledOrders().toString().contains("GPA.forged"));

        Solvoria.oAuth().setOAuthToken(new OAuthToken("0123456789abcdef0123456789abcdef", "r", 0));
        try {
            // The request runs synchronously, so the refusal surfaces as the HttpRequestException
            // caught below.
            new PurchaseApi().products().executeSync();
            fail("products listed");
        } catch (HttpRequestException e) {
            assertEquals(401, e.getHttpStatusCode());
        }
    }

    /**
     * graph/me is refused without a token, so the login screen starts first, and the purchase
     * screen only after the login (both intents carry their own "callback_id").
     */
    @Test
    public void signedOutPurchaseLogsInFirstAndGivesThePurchaseToTheCallback() throws Exception {
        // Removes the token that setUp obtained, so the purchase starts signed out.
        Solvoria.oAuth().deleteOAuthToken();
        billing.pay();
        Result<Purchase> result = new Result<Purchase>();
        IABilling.startPurchase(result, new HashMap<String, String>());
        // The first screen started is the login activity.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        ActivityController<SolvoriaOAuthActivity> login =
                Robolectric.buildActivity(SolvoriaOAuthActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // authorize works here because the login activity shows the same tagged dialog that signIn
        // uses.
        authorize(login.get());
        // Once the login completes, the purchase screen is the next activity the game starts.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        login.pause().stop().destroy();
        pay(Robolectric.buildActivity(SolvoriaPurchaseActivity.class, shadowOf(game).getNextStartedActivity()).setup(), "coin500");
        await(() -> result.value != null || result.failure != null);

        assertNull(result.failure);
        assertEquals("coin500", result.value.getSku());
    }

    @Test
    public void unpaidPurchaseShowsTheErrorAndClosingTellsTheCallback() throws Exception {
        Result<Purchase> result = new Result<Purchase>();
        ActivityController<SolvoriaPurchaseActivity> screen = buy(result, "coin100");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Error: Google決済に失敗しました。"));
        // Showing the error does not yet fail the callback; the failure comes only after the
        // screen closes.
        assertNull(result.failure);

        page(screen.get()).purchaseClose();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // The failure arrives once the closed activity has gone through pause, stop and destroy.
        await(() -> result.failure != null);

        assertNull(result.value);
        assertNotNull(result.failure);
        assertFalse(owned());
    }

    @Test
    public void secondPurchaseScreenWhileTheFirstShowsFailsWithConflict() throws Exception {
        // The first screen is held until its purchase dialog shows, so the second request arrives
        // while it is on screen.
        page(open(new Result<Purchase>()).get());
        Result<Purchase> second = new Result<Purchase>();
        open(second);
        await(() -> second.failure != null);

        // The second callback fails with SDK error code 8101.
        assertEquals(8101, second.failure.getErrorCode());
    }
}
