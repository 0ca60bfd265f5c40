/*
 * Drives the billing service in a fixed order: construct, call startSetup and wait for its
 * listener, then purchase, query or consume, and finally dispose. Setup binds the service and
 * records success in mSetupDone, and each later operation first checks both the disposed and the
 * set-up flags. Purchase, query and consume share one busy flag, taken by flagStartAsync and
 * cleared by flagEndAsync, so starting a second operation before the first ends throws. Query and
 * consume run on a new thread, while a purchase ends in handleActivityResult.
 */
package com.solvoria.android.sdk.purchase.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.solvoria.android.sdk.purchase.res.RString;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (API version 3) helper for managed in-app products: binds the
 * billing service, queries the inventory, launches the purchase screen and consumes purchases.
 * It verifies no signature (it holds no public key); the purchase server checks each purchase.
 * Asynchronous operations run one at a time; their listeners are called on the main thread.
 */
public class IabHelper {
    /**
     * Success code of the billing service. The negative codes below are produced by this helper
     * rather than taken from the service.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_BILLING_UNAVAILABLE = -1009;

    /**
     * Every service call below passes this type, so only managed in-app products are handled.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Bundle and Intent keys exchanged with the billing service. They must match the service's
     * names exactly.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /** recovered is passed back as given to consumeAsync. */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result, boolean recovered);
    }

    boolean mDebugLog = false;
    String mDebugTag = "IabHelper";
    /**
     * Set by setupFinished from the result and cleared by dispose. checkSetupDone throws while it
     * is false.
     */
    boolean mSetupDone = false;
    String mSetupErrorMsg = "";
    /**
     * Once true it stays true. checkNotDisposed then rejects calls, and posted listeners are
     * skipped.
     */
    boolean mDisposed = false;
    /**
     * Guarded by the synchronized flag methods. mAsyncOperation names the running operation for
     * the error text.
     */
    boolean mAsyncInProgress = false;
    String mAsyncOperation = "";

    Context mContext;
    String mPackageName;
    /**
     * Set in onServiceConnected and cleared on disconnect and in dispose.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Bound to the main looper, so posted listener calls run on the UI thread whichever thread
     * runs the work.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Remembered by launchPurchaseFlow so that handleActivityResult can ignore results meant for
     * other requests.
     */
    int mRequestCode;
    /**
     * Only ever set to ITEM_TYPE_INAPP, then passed into the Purchase parsed from the result.
     */
    String mPurchasingItemType;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx) {
        // Keeping the application context avoids holding an activity after it finishes.
        mContext = ctx.getApplicationContext();
        mPackageName = mContext.getPackageName();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** Whether setup has finished successfully. */
    public boolean isSetup() {
        return mSetupDone;
    }

    /** The message of the last failed setup, or "" if none failed. */
    public String getSetupErrorMsg() {
        return mSetupErrorMsg;
    }

    /** Binds the billing service and checks that it supports in-app products. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        // Setup runs once per helper. A second call after success throws, but after a failed setup
        // the call may be retried.
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        logDebug("Starting in-app billing setup.");
        // The platform delivers these callbacks later on the main thread, and setup finishes
        // there. bindService only starts the connection.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, so no listener runs for a
                // disposed helper.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    setupFinished(listener, new IabResult(IABHELPER_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                try {
                    // 3 is the billing API version, and the call checks in-app product support for
                    // this package.
                    int response = mService.isBillingSupported(3, mPackageName, ITEM_TYPE_INAPP);
                    // Any non-zero code makes the result a failure, which leaves mSetupDone false.
                    setupFinished(listener, new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Error checking for billing v3 support."));
                } catch (RemoteException e) {
                    setupFinished(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }
        };
        // The explicit package limits the bind to the Play Store app, since newer Android versions
        // reject implicit service intents.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // If binding fails, the listener is told at once, and no connection callback will follow.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            setupFinished(listener, new IabResult(IABHELPER_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    private void setupFinished(OnIabSetupFinishedListener listener, IabResult result) {
        logDebug("Setup finished: " + result);
        // Both fields are updated before the listener runs, so the listener can read isSetup() and
        // getSetupErrorMsg().
        mSetupDone = result.isSuccess();
        // Joins the text from RString.setupFailure() with the result text in square brackets.
        mSetupErrorMsg = mSetupDone ? "" : RString.setupFailure() + ":[" + result + "]";
        if (listener != null) listener.onIabSetupFinished(result);
    }

    /** Unbinds the billing service; the helper cannot be used afterwards. */
    public void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        if (mServiceConn != null && mContext != null) {
            // Unbinding happens only when startSetup made a connection. mContext is nulled just
            // below, so a second dispose skips this branch.
            mContext.unbindService(mServiceConn);
        }
        // Background operations still running can finish, but their posted listeners see this flag
        // and stay silent.
        mDisposed = true;
        mContext = null;
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Asks the billing service for the purchase screen of sku and starts it for the result, which
     * the activity must hand to handleActivityResult. extraData becomes the developer payload.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        checkNotDisposed();
        // The checks run before the busy flag is taken, so a rejected call leaves it free. Every
        // early exit below clears it again.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        try {
            logDebug("Constructing buy intent for " + sku);
            // extraData is passed as the developer payload, which the service returns inside the
            // purchase data.
            Bundle buyIntentBundle = mService.getBuyIntent(3, mPackageName, sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // The flag is cleared before the listener runs, so the listener may start another
                // operation.
                flagEndAsync();
                if (listener != null) listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // This state is stored only after a buy intent is obtained, just before the purchase
            // screen starts.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = ITEM_TYPE_INAPP;
            // The result arrives in the activity's onActivityResult, which must forward it here.
            // Until then the busy flag stays set.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (SendIntentException e) {
            flagEndAsync();
            if (listener != null) listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            if (listener != null) listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Handles the purchase screen's result; returns false when requestCode is not the one given to
     * launchPurchaseFlow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // This comparison comes before the disposed and setup checks, so unrelated results never
        // throw. For example, request code 7 against a stored 1001 returns false at once.
        if (requestCode != mRequestCode) return false;
        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        // The flag is cleared even when no listener waits, so a lost listener cannot block later
        // operations.
        flagEndAsync();
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is taken and cleared first, so a repeated result for the same request
        // reaches no one.
        mPurchaseListener = null;
        if (listener == null) return true;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing response code counts as success, leaving resultCode and the extras to decide.
        int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        logDebug("Purchase result: " + resultCode + ", response " + responseCode + ", data " + purchaseData);
        // Both codes must be OK. For example, RESULT_OK with service code 7 takes the second
        // branch and reports 7.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            // A success without data or signature is reported as a bad response rather than a
            // purchase.
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            try {
                // Malformed purchase JSON throws here and is reported below as a bad response.
                Purchase purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchashing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /** Queries the owned purchases and their details. */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // Asks for details of owned products only, with no extra SKUs.
        queryInventoryAsync(true, null, listener);
    }

    /**
     * Queries the owned purchases and, if querySkuDetails, the details of the owned products and
     * of moreSkus (e.g. a product just bought and consumed).
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // Binder calls to the service may block, so the query runs on a new thread instead of the
        // caller's.
        new Thread(new Runnable() {
            public void run() {
                final Inventory inv = new Inventory();
                final IabResult result = queryInventory(inv, querySkuDetails, moreSkus);
                // Released on the worker thread before the listener is posted, so the listener can
                // start the next operation.
                flagEndAsync();
                mHandler.post(new Runnable() {
                    public void run() {
                        // Checked when the post runs, so a dispose between the query and delivery
                        // drops the result.
                        if (!mDisposed && listener != null) listener.onQueryInventoryFinished(result, inv);
                    }
                });
            }
        }).start();
    }

    private IabResult queryInventory(Inventory inv, boolean querySkuDetails, List<String> moreSkus) {
        try {
            String continueToken = null;
            // Pages through owned items. Each reply may carry a continuation token for the next
            // call, and a null or empty token ends the loop.
            do {
                Bundle owned = mService.getPurchases(3, mPackageName, ITEM_TYPE_INAPP, continueToken);
                int response = owned.getInt(RESPONSE_CODE);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                // The data and signature lists are read by the same index, which pairs each
                // purchase with its signature.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i));
                    // Keyed by SKU, so a later purchase with the same SKU replaces an earlier one.
                    inv.mPurchaseMap.put(purchase.getSku(), purchase);
                }
                continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(continueToken));

            if (querySkuDetails) {
                // Owned SKUs come first, then moreSkus not already listed. For example, owned [a,
                // b] with moreSkus [b, c] queries [a, b, c].
                ArrayList<String> skuList = new ArrayList<String>(inv.mPurchaseMap.keySet());
                if (moreSkus != null) {
                    for (String sku : moreSkus) {
                        if (!skuList.contains(sku)) skuList.add(sku);
                    }
                }
                // With nothing owned and no extra SKUs, the details call is skipped and the query
                // still succeeds.
                if (!skuList.isEmpty()) {
                    Bundle querySkus = new Bundle();
                    querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
                    Bundle skuDetails = mService.getSkuDetails(3, mPackageName, ITEM_TYPE_INAPP, querySkus);
                    int response = skuDetails.getInt(RESPONSE_CODE);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        // A details failure returns at once, but purchases already put into inv
                        // stay there and still reach the listener.
                        return new IabResult(response, "Error refreshing inventory (querying prices of items).");
                    }
                    for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
                        SkuDetails d = new SkuDetails(json);
                        // Details are also keyed by SKU, so each can be found next to the purchase
                        // for the same SKU.
                        inv.mSkuMap.put(d.getSku(), d);
                    }
                }
            }
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        } catch (RemoteException e) {
            // A remote or parse failure ends the whole query with the matching helper code, and
            // inv keeps whatever was added before it.
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
    }

    /** Consumes purchase, so that its product can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener, final boolean recovered) {
        checkNotDisposed();
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                IabResult r;
                try {
                    logDebug("Consuming sku: " + purchase.getSku() + ", token: " + purchase.getToken());
                    // The service identifies the consumption by the purchase token alone. The SKU
                    // appears only in messages.
                    int response = mService.consumePurchase(3, mPackageName, purchase.getToken());
                    r = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    r = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
                }
                // Released for both success and remote failure, before the listener is posted.
                flagEndAsync();
                final IabResult result = r;
                mHandler.post(new Runnable() {
                    public void run() {
                        if (!mDisposed && listener != null) listener.onConsumeFinished(purchase, result, recovered);
                    }
                });
            }
        }).start();
    }

    void checkNotDisposed() {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    void checkSetupDone(String operation) {
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    /**
     * Synchronized with flagEndAsync, so this check and the set cannot interleave with another
     * thread's start or end. A second start throws an IllegalStateException that names both
     * operations.
     */
    synchronized void flagStartAsync(String operation) {
        if (mAsyncInProgress) throw new IllegalStateException("Can't start async operation (" + operation
                + ") because another async operation(" + mAsyncOperation + ") is in progress.");
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    /** Marks the running asynchronous operation as ended, e.g. when its activity went away. */
    public synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }
}
