package com.solvoria.android.sdk.purchase.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Owned purchases and product details, by SKU, as an inventory query found them.
 */
public class Inventory {
    /**
     * Both maps are keyed by SKU, so each SKU holds at most one entry; the getters return null for
     * any SKU not stored here.
     */
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    Inventory() {
    }

    /** Returns the listing of the given product, or null if it was not queried. */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    /** Returns the owned (unconsumed) purchase of the given product, or null if there is none. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
