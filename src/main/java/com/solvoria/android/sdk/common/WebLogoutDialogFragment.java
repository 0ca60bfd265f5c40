/*
 * Runs logout in a hidden web dialog. The arguments carry an all-logout flag and a callback id,
 * and the WebDialog is built invisible, with this fragment listening for URL overrides and page
 * starts. Once the activity exists, the logout page or the success URL is loaded. Success is
 * detected when a page starting to load is a logout-success URL; loading then stops and success is
 * notified.
 */
package com.solvoria.android.sdk.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.dialog.WebDialog;
import com.solvoria.android.sdk.common.util.AmLog;

public class WebLogoutDialogFragment extends AbstractLogoutWebFragment {

	public static final String TAG2 = WebLogoutDialogFragment.class.getSimpleName();

    /**
     * Bundle key for the all-logout flag, shared by newInstance and onActivityCreated.
     */
    protected static String allLogoutKey       = "all_logout";

    static WebLogoutDialogFragment newInstance(boolean allLogout, long callbackId) {
        WebLogoutDialogFragment fragment = new WebLogoutDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(allLogoutKey, allLogout);
        bundle.putLong(BUNDLE_KEY_CALLBACK_ID, callbackId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public WebDialog onCreateWebDialog(final Bundle savedInstanceState) {

        return new WebDialog.Builder(getActivity(), Solvoria.getUserAgentInternal())
            .setFullScreen(Config.IS_FULL_SCREEN)
            .setOnShouldOverrideUrlLoadingListener(this)
            .setOnPageStartedListener(this)
            .setVisibility(false)
            .create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing argument defaults to individual logout.
        if (getArguments().getBoolean(allLogoutKey, false)) {
            // 全ログアウト時は、直接ログアウト成功URLを読み込む。
            loadLogoutSuccessUrl();
        } else {
            // 個別にログアウトする場合
            loadLogoutSuccessPage();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        AmLog.d(TAG2, "onPageStarted url : %s", url);

        if (handleLogoutSuccessUrl(url)) {
            // ログアウトが成功したら読み込みを止めて通知
            stopLoading();
            notifySuccess();
        }
    }
}
