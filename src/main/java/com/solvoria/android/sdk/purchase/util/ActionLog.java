/*
 * Mutable record of an appId, frmId and behaviorId, all three set together by its constructor.
 */
package com.solvoria.android.sdk.purchase.util;

public class ActionLog {
    public String appId;

    public String frmId;

    public String behaviorId;

    public ActionLog(String appId, String frmId, String behaviorId) {
        super();
        this.appId = appId;
        this.frmId = frmId;
        this.behaviorId = behaviorId;
    }
}
