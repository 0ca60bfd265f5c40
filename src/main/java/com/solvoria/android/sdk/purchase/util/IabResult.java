package com.solvoria.android.sdk.purchase.util;

/**
 * In-app billing operation result: the billing service's response code (negative codes are the
 * helper's own) and a message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // The code is always appended to the message, so "Refund failed" with code 5 reads "Refund
        // failed (response: 5)".
        mMessage = message + " (response: " + response + ")";
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Only the service's OK code counts as success; every other code, including the helper's
     * negative ones, is a failure.
     */
    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
