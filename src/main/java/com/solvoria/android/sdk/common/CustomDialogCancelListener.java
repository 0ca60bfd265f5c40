package com.solvoria.android.sdk.common;

import android.view.View;

/**
 * Cancel button of a custom dialog layout: cancels the dialog as the back key does.
 */
class CustomDialogCancelListener implements View.OnClickListener {

    final AbstractOAuthDialogFragment fragment;

    CustomDialogCancelListener(AbstractOAuthDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * This goes through onPressedBackKey, so the cancel button and the back key end the dialog the
     * same way.
     */
    @Override
    public void onClick(View v) {
        fragment.onPressedBackKey();
    }
}
