/*
 * Parses a product listing JSON once, in the constructor, into id, price and title. Keys that are
 * absent become empty strings rather than null, and toString uses the raw JSON that is kept.
 */
package com.solvoria.android.sdk.purchase.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app product's listing (id, price, title), read from the billing service's SKU details JSON.
 */
public class SkuDetails {
    String mSku;
    String mPrice;
    String mTitle;
    String mJson;

    /**
     * Throws JSONException when the text is not a valid JSON object.
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
