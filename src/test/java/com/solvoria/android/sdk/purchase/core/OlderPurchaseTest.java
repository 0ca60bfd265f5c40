/*
 * Runs the manager-based purchase flows under Robolectric against the server that StandInServer
 * starts. Each test starts a purchase, lets login() complete the sign-in dialog over HTTP, then
 * drives the purchase dialog that follows. The shared listener stores whatever it receives in
 * result, and await polls for that while advancing the main looper's clock.
 */
package com.solvoria.android.sdk.purchase.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaConst;
import com.solvoria.android.sdk.common.core.SolvoriaManagerImpl;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.core.WebDialog;
import com.solvoria.android.sdk.common.purchase.Item;
import com.solvoria.android.sdk.common.purchase.Payment;
import com.solvoria.android.sdk.common.purchase.SolvoriaPaymentDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.BillingStandIn;
import standin.PurchaseRoutes;
import standin.StandInServer;

/**
 * The older purchases through the manager, each logging in through its dialog first: the GIAB
 * coin purchase (the host hands the billing screen's answer on) and the web item payment.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderPurchaseTest {

    /**
     * Runs up to 250 rounds of 20 ms, about 5 seconds. idleFor also advances the looper clock, so
     * work posted with a delay of up to 20 ms runs each round. It returns without failing on
     * timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * Searches a view tree depth-first and returns the first WebView in child order. It returns
     * null when there is none, including for a plain view that is not a WebView.
     */
    static WebView webViewOf(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The loop condition is false at once for a view that is not a ViewGroup, so leaves need
        // no separate check.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webViewOf(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Application app;
    private Activity game;
    /**
     * A one-element array written by listener. It holds either the success value or the failure's
     * Throwable, and a later callback overwrites an earlier one.
     */
    private final Object[] result = new Object[1];
    private final SolvoriaRequestListener<Object> listener = new SolvoriaRequestListener<Object>() {
        @Override
        public void onSuccess(Object value) {
            result[0] = value;
        }

        @Override
        public void onFailure(Throwable error) {
            result[0] = error;
        }
    };

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Closes the dialog left showing, which would hold back the next test's requests.
        SolvoriaManagerImpl.initializeDialog();
    }

    /** No token yet: follows the login dialog's authorize page, signing the buyer in, to the redirect URL, as its WebView does. */
    private static void login() throws Exception {
        // The login dialog appears after the purchase call, so it is polled for before its WebView
        // is searched.
        await(() -> ShadowDialog.getLatestDialog() != null);
        WebView login = webViewOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        String location = shadowOf(login).getLastLoadedUrl() + "&user=buyer";
        // Follows redirects one hop at a time until an address starts with REDIRECT_URL; that
        // address is handed to the WebViewClient instead of being requested.
        while (!location.startsWith(SolvoriaConst.REDIRECT_URL)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
            connection.setInstanceFollowRedirects(false);
            location = connection.getHeaderField("Location");
        }
        // Handing the redirect to shouldOverrideUrlLoading mirrors what the WebView would do,
        // letting the dialog complete the login.
        shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, location);
    }

    @Test
    public void coinPurchaseLogsInIsCreditedConsumedAndGivesTheSku() throws Exception {
        BillingStandIn billing = new BillingStandIn(app);
        // The billing object is bound before the manager is built, so the manager's setup reaches
        // it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BillingStandIn.bindIntent(),
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        SolvoriaPurchaseManager manager = new SolvoriaPurchaseManager(game);
        SolvoriaPurchaseClient client = new SolvoriaPurchaseClient(manager);
        client.purchaseCoin(listener);
        login();
        // Both conditions are needed: the purchase dialog can be showing before the manager's
        // billing setup has finished.
        await(() -> ShadowDialog.getLatestDialog() instanceof SolvoriaPurchaseDialog && manager.mSetupDone);
        SolvoriaPurchaseDialog dialog = (SolvoriaPurchaseDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(webViewOf(dialog.getWindow().getDecorView())).getLastLoadedUrl()
                .startsWith(SolvoriaConst.PURCHASE_URL + "coin/giab/selectAmount?behaviorId="));

        billing.pay();
        dialog.purchaseCoinClicked("coin1000");
        await(() -> shadowOf(game).getLastIntentSenderRequest() != null);
        Instrumentation.ActivityResult answer = billing.buyResult();
        // handleActivityResult must accept the answer delivered with the request code the game
        // saw.
        assertTrue(client.handleActivityResult(shadowOf(game).getLastIntentSenderRequest().requestCode,
                answer.getResultCode(), answer.getResultData()));
        await(() -> result[0] != null);

        assertEquals("coin1000", result[0]);
        // The order id is read from the purchase data the billing object returned and must occur
        // exactly once among the settled orders.
        String orderId = new JSONObject(answer.getResultData().getStringExtra("INAPP_PURCHASE_DATA")).getString("orderId");
        assertEquals(1, Collections.frequency(PurchaseRoutes.settledOrders(), orderId));
        // An empty purchase list means the purchase was consumed after crediting.
        assertTrue(billing.getPurchases(3, app.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }

    @Test
    public void itemPaymentReachingItsFinishUrlGivesThePaidPayment() throws Exception {
        // The payment dialog's cancel button sits in the footer the host app gives resources for.
        WebDialog.setFooterResource(android.R.drawable.bottom_bar, android.R.drawable.ic_menu_close_clear_cancel,
                android.R.drawable.ic_menu_more);
        Payment payment = new Payment();
        // The payment counts as finished when the dialog reaches this address under PURCHASE_URL.
        payment.finishPageUrl = SolvoriaConst.PURCHASE_URL + "item/finish";
        Item item = new Item();
        item.itemId = "sword";
        item.unitPrice = 300;
        item.quantity = 1;
        // One sword at a unit price of 300.
        payment.items = Collections.singletonList(item);
        new com.solvoria.android.sdk.common.purchase.SolvoriaPurchaseClient(new SolvoriaManagerImpl(game))
                .purchaseItem(payment, SolvoriaApiSetting.getDefault(), (SolvoriaRequestListener) listener);
        login();
        await(() -> ShadowDialog.getLatestDialog() instanceof SolvoriaPaymentDialog);
        WebView page = webViewOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());

        // The user pays on the transaction page, which sends the browser to the finish URL.
        HttpURLConnection pay = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        // Without following the redirect, the Location header is the finish URL the page sends the
        // browser to.
        pay.setInstanceFollowRedirects(false);
        pay.setRequestMethod("POST");
        // getHeaderField sends the POST, and its Location is reported as a page start, as the
        // WebView would report it.
        shadowOf(page).getWebViewClient().onPageStarted(page, pay.getHeaderField("Location"), null);
        await(() -> result[0] != null);

        Payment paid = (Payment) result[0];
        // The Payment returned is the paid one: status 1, an executed time, and the sword item.
        assertEquals(1, paid.status);
        assertNotNull(paid.executedTime);
        assertEquals("sword", paid.items.get(0).itemId);
    }
}
