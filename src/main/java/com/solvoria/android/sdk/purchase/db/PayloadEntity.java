package com.solvoria.android.sdk.purchase.db;

import com.solvoria.android.sdk.common.core.db.AbstractEntity;

/**
 * A row of the "payload" table: a developer payload already used for a purchase.
 */
public class PayloadEntity extends AbstractEntity {
    /**
     * Holds the payload text exactly as set, and is null until setPayload is called.
     */
    private String payload;

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
