/*
 * Plain holder for a purchase id. Its id constructor is package-private.
 */
package com.solvoria.android.sdk.purchase.dto;

public class Product {
    public String purchaseId;

    public Product() {
    }

    Product(String purchaseId) {
        this.purchaseId = purchaseId;
    }
}
