package com.solvoria.android.sdk.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.dialog.CustomWebDialog;
import com.solvoria.android.sdk.common.dialog.WebDialog;
import com.solvoria.android.sdk.common.util.AmLog;

/**
 * The login WebView dialog. SsoLoginController decides what to load (SSO or the login page) and
 * this fragment hands it every page the WebView starts.
 */
public class LoginWebDialogFragment extends AbstractOAuthDialogFragment {

    public static final String TAG = LoginWebDialogFragment.class.getSimpleName();

    protected static String BUNDLE_KEY_CUSTOM_DIALOG = "custom_dialog";
    protected static String BUNDLE_KEY_IS_LOGOUT = "is_logout";
    protected static String BUNDLE_KEY_DISABLE_SSO = "disable_sso";

    private SsoLoginController mController;

    /** Set when a page is loaded while a started page is being hooked. */
    private boolean mLoadedByHook;

    /**
     * @param isLogout the current sign-in cookies are cleared before the login starts
     * @param isDisableSso the login page is loaded without trying SSO
     */
    static LoginWebDialogFragment newInstance(String startUrl, long callbackId, CustomWebDialog customWebDialog,
            boolean isLogout, boolean isDisableSso) {
        // Every argument goes into the Bundle, so a recreated fragment gets them back.
        LoginWebDialogFragment fragment = new LoginWebDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_START_URL, startUrl);
        bundle.putLong(BUNDLE_KEY_CALLBACK_ID, callbackId);
        bundle.putParcelable(BUNDLE_KEY_CUSTOM_DIALOG, customWebDialog);
        bundle.putBoolean(BUNDLE_KEY_IS_LOGOUT, isLogout);
        bundle.putBoolean(BUNDLE_KEY_DISABLE_SSO, isDisableSso);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public WebDialog onCreateWebDialog(Bundle savedInstanceState) {
        // No URL is given here: the controller loads the first page once the activity is there.
        CustomWebDialog customWebDialog = getArguments().getParcelable(BUNDLE_KEY_CUSTOM_DIALOG);
        // Without a custom layout, the standard dialog is used.
        if (customWebDialog == null) {
            return createWebDialog(null, savedInstanceState);
        }
        // The fragment is registered for URL overrides, page starts and errors, which the login
        // flow depends on.
        return new WebDialog.Builder(getActivity(), Solvoria.getUserAgentInternal())
                .setSavedInstanceState(savedInstanceState)
                .setOnShouldOverrideUrlLoadingListener(this)
                .setOnPageStartedListener(this)
                .setOnReceivedErrorListener(this)
                .setLayoutResource(customWebDialog.getLayoutResId(), customWebDialog.getWebViewId())
                .setProgressLayoutId(customWebDialog.getProgressLayoutId())
                .setCancelButton(customWebDialog.getCancelButtonId(), new CustomDialogCancelListener(this))
                .create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // The controller is made again on every creation, including recreation, but only a fresh
        // dialog starts the login.
        mController = new SsoLoginController(this, args.getString(BUNDLE_KEY_START_URL),
                args.getBoolean(BUNDLE_KEY_DISABLE_SSO));
        // A recreated dialog goes on with the pages its WebView restored.
        if (savedInstanceState == null) {
            // The reset runs before startLogin, so the first page loads without the old sign-in
            // cookies.
            if (args.getBoolean(BUNDLE_KEY_IS_LOGOUT)) {
                AppInfoProvider.reset(getActivity());
            }
            mController.startLogin();
        }
    }

    void onNewIntent(Intent intent) {
        // An intent that arrives before onActivityCreated is dropped.
        if (mController != null) {
            mController.handleNewIntent(intent);
        }
    }

    void showSsoInvalidAppError() {
        InvalidSignatureDialog.newInstance().show(getFragmentManager(), InvalidSignatureDialog.TAG);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AmLog.d(TAG, "shouldOverrideUrlLoading url : %s", url);

        // Once loading is stopped, every further URL is swallowed.
        if (mIsStopLoading) {
            return true;
        }
        if (url.startsWith("http")) {
            // Web pages load in the WebView; onPageStarted hooks them.
            return false;
        }
        // Other schemes (mailto: and the like) go to another app.
        String nextUrl = url;
        // A mailto registration URL is rewritten before it is handed to another app.
        if (UrlBuilder.isMailtoRegistUrl(url)) {
            nextUrl = UrlBuilder.convertMailtoRegistUrl(url);
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(nextUrl)));
        } catch (ActivityNotFoundException e) {
            AmLog.d(TAG, "no activity found for url : %s", nextUrl);
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        AmLog.d(TAG, "onPageStarted url : %s", url);

        // Other schemes never reach the hooks; shouldOverrideUrlLoading handles them.
        if (mController == null || !url.startsWith("http")) {
            return;
        }
        // Reset for each page, so a load made by an earlier hook does not spare this one.
        mLoadedByHook = false;
        // The hooked page itself is not shown: it is stopped, unless the hook already loads
        // another page in its place.
        if (handleUrl(url) && !mLoadedByHook) {
            stopLoading();
        }
    }

    @Override
    public void loadUrl(String url) {
        // Every load made through this fragment sets the flag, and onPageStarted reads it right
        // after handleUrl.
        mLoadedByHook = true;
        super.loadUrl(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The SSO page answered, so the fallback to the login page is not needed.
        if (mController != null && url.startsWith(Constants.DSSO_SERVER_URL)) {
            mController.markTimedOut();
        }
    }

    /**
     * @return true when the URL was taken over by the login flow
     */
    private boolean handleUrl(String url) {
        // The checks run in order, and the earlier ones win when a URL matches more than one.
        if (UrlBuilder.isRegistUrl(url)) {
            String registUrl = UrlBuilder.buildRegistUrl();
            // The URL equal to buildRegistUrl is let through. Without this check, loading it would
            // hook itself again without end.
            if (!registUrl.equals(url)) {
                loadUrl(registUrl);
                return true;
            }
            return false;
        }
        if (UrlBuilder.isSsoDownloadUrl(url)) {
            // The download page is never shown in the WebView; the market page opens in the
            // browser instead.
            startBrowser(Constants.HOME_APP_MARKET_URL);
            return true;
        }
        if (UrlBuilder.isRedirectUrl(url)) {
            return mController.handleRedirectUrl(url);
        }
        if (UrlBuilder.isCallbackUrl(url)) {
            return mController.handleProfileCompleted(url);
        }
        // The handlers are tried in order, and the first one that takes the URL stops the rest.
        return mController.handleSsoChangeUser(url)
                || mController.handleDSsoChangeUser(url)
                || mController.handleSsoBrowserLaunch(url)
                || mController.handleConnectCallback(url)
                || mController.handleUserCheck(url);
    }
}
