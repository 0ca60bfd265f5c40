/*
 * Row bean for a stored purchase: purchase ID, product ID, the raw response data and its
 * signature. All four are plain strings with no checks. Keeping the response text and signature
 * unaltered matters whenever the signature is verified later, because any change to the signed
 * text makes the signature fail.
 */
package com.solvoria.android.sdk.purchase.db;

import com.solvoria.android.sdk.common.core.db.AbstractEntity;

/**
 * A row of the "purchasecoin" and "consumecoin" tables: a Google purchase and its signature.
 */
public class PurchaseEntity extends AbstractEntity {
    private String purchaseId;
    private String productId;
    private String responseData;
    private String signature;

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
