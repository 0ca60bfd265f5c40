/*
 * A base dialog fragment that hosts a WebDialog built by the subclass in onCreateWebDialog and
 * forwards web navigation and loading calls to it. The fragment handles the dialog's keys: a
 * released back key steps back through web history when it can, and otherwise calls
 * onPressedBackKey, which by default dismisses. WebView state goes into the instance-state Bundle,
 * and the WebView is destroyed on dismiss. Before onCreateDialog runs, each forwarding method does
 * nothing or returns false or null.
 */
package com.solvoria.android.sdk.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.webkit.WebView;

public abstract class AbstractWebDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener {

    public static final String TAG = AbstractWebDialogFragment.class.getSimpleName();

    private WebDialog mWebDialog;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        WebView web = getWebView();
        if (web != null) {
            web.saveState(outState);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onCreateWebDialog must return a non-null dialog, because the next line calls it
        // directly.
        mWebDialog = onCreateWebDialog(savedInstanceState);
        mWebDialog.setOnKeyListener(this);
        // With cancelling disabled, a back key that onKey leaves unconsumed does not also cancel
        // the dialog, so closing is left to onPressedBackKey.
        setCancelable(false);
        return mWebDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This is null if the dialog was never created; destroy releases the WebView before the
        // fragment finishes dismissing.
        if (mWebDialog != null) {
            mWebDialog.destroy();
        }
        super.onDismiss(dialog);
    }

    public abstract WebDialog onCreateWebDialog(Bundle savedInstanceState);

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // Only key-up is handled, so a single press acts once instead of on both down and up.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (canGoBack()) {
                        goBack();
                        return true;
                    } else {
                        // Falls through to the empty default and returns false, so the event stays
                        // unconsumed.
                        onPressedBackKey();
                    }
                default:
            }
        }
        return false;
    }

    public void dismissAllowingStateLoss() {
        // An IllegalStateException here is swallowed so a back press after the host has gone away
        // does not crash. (support-v4 r7 has no dismissAllowingStateLoss: the dialog is dismissed,
        // and DialogFragment.onDismiss then removes the fragment allowing state loss.)
        try {
            if (getDialog() != null) {
                getDialog().dismiss();
            } else {
                // There is no dialog to dismiss, so the fragment is removed by itself.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        } catch (IllegalStateException e) {

        }
    }

    public WebView getWebView() {
        return mWebDialog != null ? mWebDialog.getWebView() : null;
    }

    public void loadUrl(String url) {
        if (mWebDialog != null) {
            mWebDialog.loadUrl(url);
        }
    }

    public boolean canGoBack() {
        return mWebDialog != null ? mWebDialog.canGoBack() : false;
    }

    public void goBack() {
        if (mWebDialog != null) {
            mWebDialog.goBack();
        }
    }

    public void stopLoading() {
        if (mWebDialog != null) {
            mWebDialog.stopLoading();
        }
    }

    public void reload() {
        if (mWebDialog != null) {
            mWebDialog.reload();
        }
    }

    public void showLoading() {
        if (mWebDialog != null) {
            mWebDialog.showLoading();
        }
    }

    public void hideLoading() {
        if (mWebDialog != null) {
            mWebDialog.hideLoading();
        }
    }

    /**
     * When there is no web history left, a back press ends here; override it to change that, since
     * by default it closes the dialog.
     */
    protected void onPressedBackKey() {
        dismissAllowingStateLoss();
    }

}
