/*
 * Stand-in: the Google Play in-app billing service (com.android.vending.billing.IInAppBillingService,
 * API version 3) for managed in-app products. It answers unpaid: its purchase screen's answer
 * (buyResult) is "canceled" until a test's own call to pay() makes the next purchase go through.
 * A purchase that went through is owned until it is consumed. Register the binder for BIND_INTENT
 * with the Robolectric host.
 */
package standin;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingStandIn extends IInAppBillingService.Stub {

    public static Intent bindIntent() {
        return new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    }

    private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    private final Context context;
    /** Owned purchases: purchase token to purchase data JSON. */
    private final Map<String, String> owned = new LinkedHashMap<String, String>();
    private boolean paying;
    private String buyingPackage, buyingSku, buyingPayload;

    public BillingStandIn(Context context) {
        this.context = context;
    }

    /** A test's own call: the next purchase screen is paid. */
    public synchronized void pay() {
        paying = true;
    }

    /**
     * The purchase screen's answer to the last buy intent, as the activity gets it: the purchase
     * data when paid, otherwise "user canceled".
     */
    public synchronized Instrumentation.ActivityResult buyResult() throws JSONException {
        Intent data = new Intent();
        if (!paying || buyingSku == null) {
            data.putExtra("RESPONSE_CODE", USER_CANCELED);
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        paying = false;
        String token = UUID.randomUUID().toString();
        String json = new JSONObject().put("orderId", "GPA." + token.substring(0, 18)).put("packageName", buyingPackage)
                .put("productId", buyingSku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", buyingPayload).put("purchaseToken", token).toString();
        owned.put(token, json);
        buyingSku = null;
        data.putExtra("RESPONSE_CODE", OK);
        data.putExtra("INAPP_PURCHASE_DATA", json);
        data.putExtra("INAPP_DATA_SIGNATURE", signature(json));
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only inapp at API 3 or later is supported here; Play's service also accepts subs.
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    /** Listing of each asked product; its price is the number in its id, in yen. */
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        try {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                String yen = sku.replaceAll("\\D", "");
                details.add(new JSONObject().put("productId", sku).put("type", type).put("price", "¥" + yen)
                        .put("price_amount_micros", yen.isEmpty() ? 0 : Long.parseLong(yen) * 1000000L)
                        .put("price_currency_code", "JPY").put("title", sku).put("description", sku).toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle b = response(OK);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        for (String json : owned.values()) {
            if (json.contains("\"productId\":" + JSONObject.quote(sku))) return response(ITEM_ALREADY_OWNED);
        }
        buyingPackage = packageName;
        buyingSku = sku;
        buyingPayload = developerPayload;
        Intent screen = new Intent("standin.billing.BUY").putExtra("sku", sku);
        Bundle b = response(OK);
        // The buy intent opens an activity for the standin.billing.BUY action rather than Play's
        // purchase screen, and its outcome comes from buyResult.
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
        // Lists every owned purchase whatever type is asked and never returns a continuation
        // token, where Play filters by type and pages long lists.
        for (String json : owned.values()) {
            try {
                skus.add(new JSONObject(json).getString("productId"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            data.add(json);
            signatures.add(signature(json));
        }
        Bundle b = response(OK);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        // Replacing subscriptions is refused here, which Play supports from API 5.
        return response(BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        // Purchase history is refused here, while Play returns it from API 6.
        return response(BILLING_UNAVAILABLE);
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return isBillingSupported(apiVersion, packageName, type);
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }

    /** Not Google's signature (no key here): a digest of the data, which the purchase routes check at settlement. */
    static String signature(String json) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
