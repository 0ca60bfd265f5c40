/*
 * Finds the WebView inside the newest dialog Robolectric recorded. It then asks the server where
 * that WebView's last loaded page redirects, without following the redirect. Tests hand that
 * Location to the dialog's WebViewClient as if the WebView had navigated there. webView() returns
 * null when no dialog has been shown.
 */
package com.solvoria.android.sdk.common.sns;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.shadows.ShadowDialog;

/** Drives the latest WebView dialog: its page is fetched from the stand-in, redirect not followed. */
public final class DialogDriver {

    private DialogDriver() {
    }

    public static WebView webView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : find(dialog.getWindow().getDecorView());
    }

    /** Where the stand-in sends the page the dialog's WebView loaded last. */
    public static String redirect(WebView webView) throws Exception {
        // The URL is the one the shadow recorded as last loaded; the request comes from the JVM,
        // not from the WebView.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // With following turned off, the 302 itself is returned, so its Location header can be
        // read instead of being fetched.
        c.setInstanceFollowRedirects(false);
        // Any other status, including a 200 page, fails the calling test.
        if (c.getResponseCode() != 302) {
            throw new AssertionError("no redirect: " + c.getResponseCode());
        }
        return c.getHeaderField("Location");
    }

    /**
     * Depth-first search in child order: the first WebView met wins, and a leaf view that is not a
     * WebView yields null.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
