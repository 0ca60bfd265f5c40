/*
 * Forwards setup, coin-purchase dialog display, teardown and activity results to a
 * SolvoriaPurchaseManager, and builds three package-private purchase API requests. Each API method
 * creates a SolvoriaApiTask, sets manager.force to true, and passes the path, payload, listener
 * and a response converter to the manager's send method. It then returns the task. Each converter
 * turns the response text into the listener's result type. The settlement path embeds a
 * purchaseId, which is the same field the credit call's converter extracts.
 */
package com.solvoria.android.sdk.purchase.core;

import android.content.Intent;

import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaApiTask;
import com.solvoria.android.sdk.common.core.SolvoriaConst;
import com.solvoria.android.sdk.common.core.SolvoriaManagerImpl;
import com.solvoria.android.sdk.common.core.SolvoriaReponseConverter;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

/**
 * アメーバームコイン購入
 *
 */
public class SolvoriaPurchaseClient {
    private static final String TAG = SolvoriaPurchaseClient.class.getSimpleName();

    /**
     * Must be non-null: every public and API method dereferences it without a check.
     */
    private SolvoriaPurchaseManager manager = null;

    public SolvoriaPurchaseClient(SolvoriaPurchaseManager manager) {
        this.manager = manager;
    }

    public void purchaseStartSetup() {
        manager.startSetup();
    }

    public void purchaseCoin(SolvoriaRequestListener listener) {
        // Both overloads call the static initializeDialog first, and differ only in whether
        // trackParams reach the manager.
        SolvoriaManagerImpl.initializeDialog();
        manager.showPurchaseCoinDialog(listener);
    }

    public void purchaseCoin(SolvoriaRequestListener listener, Map<String, String> trackParams) {
        SolvoriaManagerImpl.initializeDialog();
        manager.showPurchaseCoinDialog(listener, trackParams);
    }

    public void destory() {
        manager.destory();
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return manager.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * IAB商品マスタ一覧取得
     *
     * @param session セッション情報
     * @param handler コールバックハンドラ
     * @return API実行情報
     */
    SolvoriaApiTask getIabProducts(final SolvoriaApiSetting session,
                                  final SolvoriaRequestListener<List<String>> handler) {
        final String apiPath = SolvoriaConst.PURCHASE_API_URL + "purchase/giabProduct";
        // Passed to sendGetRequest and returned to the caller as the handle for this request.
        SolvoriaApiTask number = new SolvoriaApiTask();
        // Left empty, so the request carries no query parameters.
        Map<String, String> query = new HashMap<String, String>();
        // force is a field on the shared manager, so it is set immediately before each send; all
        // three API methods set it to true.
        this.manager.force = true;
        this.manager.sendGetRequest(number, session, apiPath, query,
                handler, new SolvoriaReponseConverter<List<String>>() {
                    @Override
                    public List<String> convert(String response) throws Exception {
                        List<String> result;
                        // JSONIC's decode returns its generic type unchecked. A response of
                        // ["coin100","coin500"] yields a two-element list, and any parse exception
                        // leaves through convert's throws clause.
                        result = JSON.decode(response);
                        return result;
                    }
                });

        return number;
    }

    /**
     * IAB決済(クレジット)
     *
     * @param productId iabの商品ID
     * @param session   セッション情報
     * @param handler   コールバックハンドラ
     * @return API実行情報
     */
    SolvoriaApiTask purchaseIabCredit(final String productId,
                                     final SolvoriaApiSetting session,
                                     final SolvoriaRequestListener<String> handler) {
        final String apiPath = SolvoriaConst.PURCHASE_API_URL + "purchase/giabCredit";
        SolvoriaApiTask number = new SolvoriaApiTask();
        // Wrapped so the posted body is an object with a single productId field rather than a bare
        // string.
        Product p = new Product(productId);

        this.manager.force = true;
        this.manager.sendPostRequest(number, session, apiPath, p, new String[]{}, handler,
                new SolvoriaReponseConverter<String>() {
                    @Override
                    public String convert(String response) throws Exception {
                        String result;
                        // A response of {"purchaseId":"p1"} gives "p1". If the key is absent, null
                        // is handed to the listener as the result.
                        Map<String, String> rm = JSON.decode(response);
                        result = rm.get("purchaseId");

                        return result;
                    }
                });

        return number;
    }

    /**
     * IAB決済(クレジット)決済消し込み
     *
     * @param purchaseId PurchaseId
     * @param purchaseData Purchase Data
     * @param signature Signature
     * @param session   セッション情報
     * @param handler   コールバックハンドラ
     * @return API実行情報
     */
    SolvoriaApiTask purchaseIabCreditSettlement(final String purchaseId,
                                               final String purchaseData,
                                               final String signature,
                                               final SolvoriaApiSetting session,
                                               final SolvoriaRequestListener<Void> handler) {
        // purchaseId is concatenated unencoded: "abc" gives PURCHASE_API_URL +
        // "purchase/giabCredit/abc", and null gives a path ending in "/null".
        final String apiPath = SolvoriaConst.PURCHASE_API_URL + "purchase/giabCredit/" + purchaseId;
        SolvoriaApiTask number = new SolvoriaApiTask();
        SettlementData settlementData = new SettlementData(purchaseData, signature);
        // Logs the body as JSON, with inappPurchaseData and inappDataSignature as keys.
        LogUtil.d(TAG, "settlementData:" + JSON.encode(settlementData));
        this.manager.force = true;
        this.manager.sendPostRequest(number, session, apiPath, settlementData, new String[]{}, handler,
                new SolvoriaReponseConverter<Void>() {
                    @Override
                    public Void convert(String response) throws Exception {
                       // The settlement body is ignored; success only signals completion to a Void
                       // listener.
                       return null;
                    }
                });

        return number;
    }

    /**
     * API投下用のJsonクラス
     */
    class Product {
        /**
         * Public so the JSON encoder can read it; the field name becomes the key in the request
         * body.
         */
        public String productId;
        Product(String productId) {
            this.productId = productId;
        }
    }

    /**
     * Holds the purchase data and its signature as the settlement body. The public field names are
     * the JSON keys, as the log line above shows.
     */
    class SettlementData {
        public String inappPurchaseData;
        public String inappDataSignature;
        SettlementData(String inappPurchaseData, String inappDataSignature) {
            this.inappPurchaseData = inappPurchaseData;
            this.inappDataSignature = inappDataSignature;
        }
    }
}
