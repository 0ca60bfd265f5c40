/*
 * Integer codes for purchase errors, implicitly public static final constants.
 */
package com.solvoria.android.sdk.purchase.exception;

public interface ErrorCode {
    final static int PURCHASE_CANCEL_BY_USER = 8002;

    final static int PURCHASE_CONFLICT = 8101;

    final static int PURCHASE_NON_UNCONSUME_PRODUCT = 8201;
}
