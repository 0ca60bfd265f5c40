/*
 * A dialog that shows a WebView, either inside a caller-supplied layout found by resource ids or
 * inside a generated translucent frame with a centered spinner. Builder collects the options, and
 * create() hands them to the constructor. The constructor sets up the WebView, stores the
 * listeners, and then either restores saved WebView state or loads the start URL. The WebView
 * client shows the progress view when a page starts and hides it 300 ms after the page finishes.
 * destroy() releases the handler and WebView, and after that the navigation methods do nothing.
 */
package com.solvoria.android.sdk.common.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.WebViewUtil;

/**
 * ダイアログ上にWebViewを表示するクラス.
 */
public class WebDialog extends Dialog {

    public static final String TAG = WebDialog.class.getSimpleName();

    private static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    private static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;

    private static final int LOADING_DELAY = 300; // ローディング表示を隠すまでの遅延(ms)

    /**
     * Set by showLoading and cleared by hideLoading, and the delayed hide checks it. For example,
     * a page that finishes at t=0 schedules a hide for t=300 ms, but if the next page starts at
     * t=100 the flag is true again and the hide does nothing.
     */
    boolean mIsLoading = false;

    /**
     * Tied to the main looper so the delayed hide runs on the UI thread; destroy() sets it to
     * null.
     */
    private Handler mHandler;
    private Runnable mHideLoading;

    private WebView mWebView;
    /**
     * Stays null when a custom layout has no positive progress id or the view is not found, and
     * then show and hide only change mIsLoading.
     */
    View mProgressLayout;

    private OnShouldOverrideUrlLoadingListener mShouldOverrideUrl;
    private OnPageStartedListener mOnPageStartedListener;
    private OnReceivedErrorListener mOnReceivedErrorListener;

    /**
     * Creates only the handler and the delayed-hide task, and leaves mWebView null, so the
     * navigation methods here do nothing.
     */
    protected WebDialog(Context context, int theme) {
        super(context, theme);

        mHandler = new Handler(Looper.getMainLooper());
        mHideLoading = new Runnable() {
            @Override
            public void run() {
                if (!mIsLoading && mProgressLayout != null) {
                    mProgressLayout.setVisibility(View.INVISIBLE);
                }
            }
        };
    }

    protected WebDialog(Context context, Builder builder) {
        // The fullscreen flag picks between the fullscreen and normal translucent no-title themes.
        super(context,
                builder.isFullScreen ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
                        : android.R.style.Theme_Translucent_NoTitleBar);
        // Window features have to be requested before setContentView, which both branches below
        // call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (builder.isFullScreen) {
            getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        mHandler = new Handler(Looper.getMainLooper());
        mHideLoading = new Runnable() {
            @Override
            public void run() {
                if (!mIsLoading && mProgressLayout != null) {
                    mProgressLayout.setVisibility(View.INVISIBLE);
                }
            }
        };

        DisplayMetrics dd = context.getResources().getDisplayMetrics();
        // This is 8 dp of padding in pixels, so a density of 2.0 gives 16 px; only the generated
        // layout uses it.
        final int p = (int) (8.0f * dd.density);

        // The custom layout is used only when both ids are positive; otherwise, including the
        // Builder default of -1, the generated layout is built.
        if (builder.layoutResId > 0 && builder.webViewId > 0) {
            setContentView(builder.layoutResId);
            mWebView = (WebView) findViewById(builder.webViewId);
            if (builder.progressLayoutId > 0) {
                mProgressLayout = findViewById(builder.progressLayoutId);
            }

            // The click listener is attached only when the id is positive and the view exists in
            // the layout.
            if(builder.cancelButtonId > 0) {
                View button = findViewById(builder.cancelButtonId);
                if(button != null) {
                    button.setOnClickListener(builder.cancelBtnListener);
                }
            }
        } else {

            RelativeLayout layout = new RelativeLayout(context);
            layout.setPadding(p, p, p, p);
            // An alpha of 0x66 (102 out of 255, about 40%) dims what lies behind the translucent
            // dialog.
            layout.setBackgroundColor(Color.argb(0x66, 0, 0, 0));

            mProgressLayout = new ProgressBar(context, null, android.R.attr.progressBarStyle);
            mWebView = new WebView(context);

            // The WebView is added before the spinner so that the spinner draws on top of it.
            layout.addView(mWebView, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WRAP_CONTENT,
                    WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(mProgressLayout, params);
            setContentView(layout);

            // This hides the whole generated frame, WebView included, while the page still loads;
            // the custom-layout path ignores isVisible.
            if (!builder.isVisible) {
                layout.setVisibility(View.GONE);
            }
        }

        // The listeners are set before any URL is loaded, so callbacks from the first page reach
        // them.
        mShouldOverrideUrl = builder.listener;
        mOnPageStartedListener = builder.pageStartedListener;
        mOnReceivedErrorListener = builder.receivedErrorListener;

        setUpWebView(builder.userAgent);

        // Saved state takes precedence, so after a restore the start URL is not loaded again.
        if (builder.savedInstanceState != null && mWebView != null) {
            mWebView.restoreState(builder.savedInstanceState);
        } else if (builder.url != null) {
            loadUrl(builder.url);
        }
    }

    /**
     * Uses getWebView() without a null check, so a WebView must already exist; the constructor
     * calls this only after one of the layout paths has assigned it. clearCache(true) at the end
     * clears the cache, disk files included, before the first load.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void setUpWebView(String userAgent) {
        WebView webview = getWebView();

        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);

        WebSettings settings = webview.getSettings();
        settings.setUserAgentString(userAgent);
        AmLog.d(TAG, "UserAgent = %s", userAgent);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        WebViewUtil.disableSavePasswordForModels(settings);

        // Both clients are inner classes that read this dialog's listener fields and call its
        // loading methods.
        webview.setWebViewClient(new EmbeddedWebViewClient());
        webview.setWebChromeClient(new WebViewChromeClient());
        webview.clearCache(true);
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void loadUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    public boolean canGoBack() {
        return mWebView != null ? mWebView.canGoBack() : false;
    }

    public void stopLoading() {
        if (mWebView != null) {
            mWebView.stopLoading();
        }
    }

    public void goBack() {
        if (mWebView != null) {
            mWebView.goBack();
        }
    }

    public void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    public void showLoading() {
        // Shows the progress view at once, and the flag also cancels the effect of any hide that
        // is still pending.
        mIsLoading = true;
        if (mProgressLayout != null) {
            mProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the flag immediately but hides the view only after the delay; nothing is posted when
     * there is no progress view or destroy() has already run.
     */
    public void hideLoading() {
        mIsLoading = false;
        if (mProgressLayout != null && mHandler != null && mHideLoading != null) {
            mHandler.postDelayed(mHideLoading, LOADING_DELAY);
        }
    }

    /**
     * Removes a pending hide before the handler is dropped, and stops loading before the WebView
     * is destroyed; afterwards mWebView is null.
     */
    public void destroy() {
        mHandler.removeCallbacks(mHideLoading);
        mHandler = null;
        mShouldOverrideUrl = null;
        mOnPageStartedListener = null;
        mWebView.stopLoading();
        mWebView.destroy();
        mWebView = null;
    }

    /**
     * Only the context and user agent are required; ids left at -1 select the generated layout.
     */
    public static class Builder {

        final Context context;
        final String userAgent;

        boolean isVisible = true;

        boolean isFullScreen = false;

        String url;

        /**
         * When set, this takes precedence over url in the WebDialog constructor.
         */
        Bundle savedInstanceState;

        int layoutResId = -1;

        int webViewId = -1;

        int progressLayoutId = -1;

        int cancelButtonId = -1;

        OnShouldOverrideUrlLoadingListener listener;

        OnPageStartedListener pageStartedListener;

        OnReceivedErrorListener receivedErrorListener;

        View.OnClickListener cancelBtnListener;

        public Builder(Context context, String userAgent) {
            this.context = context;
            this.userAgent = userAgent;
        }

        public Builder setSavedInstanceState(Bundle savedInstanceState) {
            this.savedInstanceState = savedInstanceState;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setVisibility(boolean visibility) {
            this.isVisible = visibility;
            return this;
        }

        public Builder setFullScreen(boolean isFullScreen) {
            this.isFullScreen = isFullScreen;
            return this;
        }

        /**
         * Both ids must be positive, or the generated layout is used instead.
         */
        public Builder setLayoutResource(int layoutResId, int webviewId) {
            this.layoutResId = layoutResId;
            this.webViewId = webviewId;
            return this;
        }

        public Builder setProgressLayoutId(int progressLayoutId) {
            this.progressLayoutId = progressLayoutId;
            return this;
        }

        /**
         * The listener runs only if a view with this positive id is found in the custom layout.
         */
        public Builder setCancelButton(int cancelButtonId, View.OnClickListener listener) {
            this.cancelButtonId = cancelButtonId;
            this.cancelBtnListener = listener;
            return this;
        }

        public Builder setOnShouldOverrideUrlLoadingListener(OnShouldOverrideUrlLoadingListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setOnPageStartedListener(OnPageStartedListener listener) {
            this.pageStartedListener = listener;
            return this;
        }

        public Builder setOnReceivedErrorListener(OnReceivedErrorListener listener) {
            this.receivedErrorListener = listener;
            return this;
        }

        public WebDialog create() {
            return new WebDialog(this.context, this);
        }
    }

    @SuppressLint("deprecation")
    class WebViewChromeClient extends WebChromeClient {

        /**
         * Grants a fixed 5 MiB (5 * 1024 * 1024 = 5,242,880 bytes) whatever size was requested.
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                long currentQuota, long estimatedSize, long totalUsedQuota,
                WebStorage.QuotaUpdater quotaUpdater) {
            quotaUpdater.updateQuota(5 * 1024 * 1024);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }
    }

    class EmbeddedWebViewClient extends WebViewClient {

        public static final String TAG = "EmbeddedWebViewClient";
        private static final boolean DEBUG = false;

        /**
         * With no listener this falls back to the default WebViewClient behaviour; otherwise the
         * listener's result decides whether the WebView loads the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return mShouldOverrideUrl != null ? mShouldOverrideUrl
                    .shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The progress view is shown before the listener is called.
            showLoading();

            if(mOnPageStartedListener != null) {
                mOnPageStartedListener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The finished event goes to the page-started listener as well, because
            // OnPageStartedListener carries both callbacks.
            hideLoading();

            if(mOnPageStartedListener != null) {
                mOnPageStartedListener.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (mOnReceivedErrorListener != null) {
                mOnReceivedErrorListener.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the load, and no listener is told.
            handler.cancel();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                HttpAuthHandler handler, String host, String realm) {
            // Uses the credentials the WebView has stored for this host and realm, and only a pair
            // of exactly two entries counts; otherwise the error listener receives the handler to
            // proceed or cancel.
            String[] namePassword = view.getHttpAuthUsernamePassword(host, realm);
            if (namePassword != null && namePassword.length == 2) {
                handler.proceed(namePassword[0], namePassword[1]);
            } else {
                if (mOnReceivedErrorListener != null) {
                    mOnReceivedErrorListener.onReceivedHttpAuthError(view, handler, host, realm);
                }
            }
        }
    }

    public interface OnShouldOverrideUrlLoadingListener {

        /**
         * Return true to stop the WebView from loading url itself.
         */
        boolean shouldOverrideUrlLoading(WebView view, String url);

    }

    public interface OnPageStartedListener {

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);
    }

    public interface OnReceivedErrorListener {

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        /**
         * Called when no stored username and password exist for the host and realm; the
         * implementer answers through handler.
         */
        void onReceivedHttpAuthError(WebView view, HttpAuthHandler handler, String host, String realm);
    }
}
