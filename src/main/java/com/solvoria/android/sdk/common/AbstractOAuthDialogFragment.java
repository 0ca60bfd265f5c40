/*
 * Web dialog fragment for an OAuth flow. It builds a WebDialog that reports URL overrides, page
 * starts and errors back to itself, and keeps WebKit cookies synced while the fragment is resumed.
 * User cancel, show failures, WebView errors and authorization errors become callback results.
 * notifySuccess and notifyFailure both dismiss the dialog when it is shown as one, tell the
 * Solvoria singleton the dialog closed, then deliver the result to the callback registered under
 * the id in the fragment arguments. getArguments() must be non-null before either notify method
 * runs.
 */
package com.solvoria.android.sdk.common;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.dialog.AbstractWebDialogFragment;
import com.solvoria.android.sdk.common.dialog.WebDialog;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.AuthorizationException;
import com.solvoria.android.sdk.common.exception.CancelAuthorizationException;
import com.solvoria.android.sdk.common.exception.WebViewErrorException;
import com.solvoria.android.sdk.common.util.AmLog;

import java.util.Map;

public abstract class AbstractOAuthDialogFragment extends AbstractWebDialogFragment 
        implements WebDialog.OnPageStartedListener, WebDialog.OnReceivedErrorListener,
        WebDialog.OnShouldOverrideUrlLoadingListener{
    
    public static final String TAG = "AbstractOAuthDialogFragment";
    
    protected static String BUNDLE_KEY_START_URL = "start_url";
    
    protected static String BUNDLE_KEY_CALLBACK_ID = "callback_id";
    
    protected boolean mIsStopLoading = false;
    
    /**
     * Registers this fragment as the URL-override, page-start and error listener, so WebView
     * events come back to the methods below. Requests use the SDK's internal user agent, which is
     * null until Solvoria.create has run.
     */
    public WebDialog createWebDialog(String url, Bundle sevedInstanceState) {
        return new WebDialog.Builder(getActivity(), Solvoria.getUserAgentInternal())
                .setSavedInstanceState(sevedInstanceState)
                .setFullScreen(Config.IS_FULL_SCREEN)
                .setOnShouldOverrideUrlLoadingListener(this)
                .setOnPageStartedListener(this)
                .setOnReceivedErrorListener(this)
                .setUrl(url)
                .create();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // CookieSyncManager.createInstance must run before onResume calls getInstance(), which
        // fails when no instance has been created.
        super.onActivityCreated(savedInstanceState);
        
        // WebkitのCookieSyncManagerを生成しておく
        CookieSyncManager.createInstance(getActivity());
    }
    
    @Override
    public void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }
    
    @Override
    public void onPause() {
        // Sync is stopped before the super call here and started after it in onResume, so syncing
        // runs only while the fragment is resumed.
        CookieSyncManager.getInstance().stopSync();
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        // Clears the dialog-shown state even when the fragment goes away without a success or
        // failure notification.
        Solvoria.getInstance().notifyDialogDismiss();
        super.onDestroy();
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        FragmentActivity activity = getActivity();
        // Only SolvoriaOAuthActivity hosts get the chance to finish themselves when the dialog
        // closes; other activities stay open.
        if(activity != null && activity instanceof SolvoriaOAuthActivity){
            ((SolvoriaOAuthActivity)activity).finishIfNeed(this);
        }
        super.onDismiss(dialog);
    }
    
    @Override
    protected void onPressedBackKey() {
        // Dismisses first, then reports a CancelAuthorizationException so the caller's callback
        // receives onFailure.
        dismissAllowingStateLoss();
        notifyFailure(new CancelAuthorizationException("Authorization is cancelled by user operation."));
    }
    
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Stays -1 when super.show throws IllegalStateException, such as after the host activity
        // saved its state; the failure goes to the callback instead of propagating.
        int index = -1;
        try {
            index = super.show(transaction, tag);
        } catch (IllegalStateException e){
            // Fragment.showが呼び出せないときは
            // SolvoriaExceptionで失敗を通知する。
            notifyFailure(new SolvoriaException("OAuthDialogFragment cant show.", e));
        }
        return index;
    }
    
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e){
            // Fragment.showが呼び出せないときは
            // SolvoriaExceptionで失敗を通知する。
            notifyFailure(new SolvoriaException("OAuthDialogFragment cant show.", e));
        }
    }
    
    @Override
    public void loadUrl(String url) {
        // mIsStopLoading records whether the latest load was stopped: loadUrl clears it and
        // stopLoading sets it.
        mIsStopLoading = false;
        super.loadUrl(url);
    }
    
    @Override
    public void stopLoading() {
        mIsStopLoading = true;
        super.stopLoading();
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        // CookieSyncManagerのsync
        CookieSyncManager.getInstance().sync();
        
        AmLog.d(TAG, "onPageFinished url = %s", url);
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        notifyFailure(new WebViewErrorException(errorCode, description, failingUrl));
    }
    
    @Override
    public void onReceivedHttpAuthError(WebView view, HttpAuthHandler handler, String host, String realm) {
        // An HTTP auth challenge is reported as a failure with code 401, and the host is passed as
        // the failing URL.
        notifyFailure(new WebViewErrorException(401, "Authorization Required. host:" + host +", realm:" + realm, host));
    }
    
    void notifySuccess() {
        notifySuccess(null);
    }
    
    <T> void notifySuccess(T responseCode) {
        // getShowsDialog is false when the fragment is embedded rather than shown as a dialog, so
        // there is nothing to dismiss.
        if (getShowsDialog()) {
            dismissAllowingStateLoss();
        }
        Solvoria.getInstance().notifyDialogDismiss();
        
        // getLong returns 0 when the key is absent; ids from Solvoria.registCallback start at 1,
        // so a missing key matches no callback.
        long callbackId = getArguments().getLong(BUNDLE_KEY_CALLBACK_ID);
        AmLog.d(TAG, "notifySuccess callbackId : %s", callbackId);

        Solvoria.getInstance().notifyCallbackSuccess(callbackId, responseCode);
    }
    
    void notifyFailure(SolvoriaException exception) {
        if (getShowsDialog()) {
            dismissAllowingStateLoss();
        }
        Solvoria.getInstance().notifyDialogDismiss();
        
        long callbackId = getArguments().getLong(BUNDLE_KEY_CALLBACK_ID);
        AmLog.d(TAG, "notifyFailure callbackId : %s %s", callbackId, exception);
        
        Solvoria.getInstance().notifyCallbackFailure(callbackId, exception);
    }
    
    void startBrowser(String startUrl) {
        try {
            Uri uri = Uri.parse(startUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // FLAG_ACTIVITY_NEW_TASK opens the browser in its own task; when no activity can
            // handle the URL, the failure goes to the callback instead.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            notifyFailure(new SolvoriaException(e));
        }
    }
    
    /**
     * 認可エラーを検証して存在する場合は通知する。
     * 
     * @param parameters レスポンスパラメータ
     * @return エラーが存在する場合はtrue
     */
    protected boolean validateError(Map<String, String> parameters) {
        boolean isFailed = false;
        // Only the presence of an error parameter counts; error_description may be null and is
        // passed through as is. Example: {error=access_denied} reports an AuthorizationException
        // and returns true.
        if (parameters.get("error") != null) {
            String error = parameters.get("error");
            String errorDescription = parameters.get("error_description");
            AmLog.d(TAG, "validateError error : %s , error_description : %s", error, errorDescription);
            notifyFailure(new AuthorizationException(error, errorDescription));
            isFailed = true;
        }
        return isFailed;
    }
    
}
