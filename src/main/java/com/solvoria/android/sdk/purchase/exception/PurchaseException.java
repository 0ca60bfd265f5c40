/*
 * Purchase-specific exception that carries an integer code. Its constructors cover each mix of
 * message and cause, and each passes its arguments unchanged to SolvoriaException.
 */
package com.solvoria.android.sdk.purchase.exception;

import com.solvoria.android.sdk.common.exception.SolvoriaException;

public class PurchaseException extends SolvoriaException {
    /**
     * Fixed serial version keeps serialized instances compatible across builds.
     */
    private static final long serialVersionUID = 1L;

    public PurchaseException(int errCode) {
        super(errCode);
    }

    public PurchaseException(int errCode, String errMsg) {
        super(errCode, errMsg);
    }

    public PurchaseException(int errCode, String errMsg, Throwable e) {
        super(errCode, errMsg, e);
    }

    public PurchaseException(int errCode, Throwable e) {
        super(errCode, e);
    }
}
