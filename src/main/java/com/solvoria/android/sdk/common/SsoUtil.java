package com.solvoria.android.sdk.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.solvoria.android.sdk.common.core.MelvozaOfficialApp;

/**
 * Who takes part in SSO: the official app (package and signature from MelvozaOfficialApp) keeps
 * the shared ticket, and the app set as HOME_APP is the SSO host.
 */
class SsoUtil {

    private SsoUtil() {
    }

    static boolean isSsoHostApp(Context context) {
        // Decided by the HOME_APP setting alone.
        return Config.HOME_APP;
    }

    static boolean isOfficialApp(Context context) {
        return MelvozaOfficialApp.getPackage().equals(context.getApplicationInfo().packageName);
    }

    /**
     * The official app is installed and signed by its maker; the signature is only compared in
     * product mode.
     */
    @SuppressWarnings("deprecation")
    static boolean isOfficialAppInstalled(Context context) {
        PackageInfo info = getOfficialAppInfo(context);
        // Exactly one signer is required; no signatures or several count as not installed.
        if (info == null || info.signatures == null || info.signatures.length != 1) {
            return false;
        }
        Signature signature = info.signatures[0];
        // Outside product mode, any single signature is accepted.
        return !"product".equals(Config.MODE) || MelvozaOfficialApp.getSignature().equals(signature.toCharsString());
    }

    /**
     * An installed official app older than the supported version cannot hand out tickets, so
     * login has to go through the browser.
     */
    @SuppressWarnings("deprecation")
    static boolean isBrowserSsoRequired(Context context) {
        PackageInfo info = getOfficialAppInfo(context);
        // An official app that is not installed also requires the browser.
        return info == null || info.versionCode < MelvozaOfficialApp.getSupportedVersion();
    }

    @SuppressWarnings("deprecation")
    private static PackageInfo getOfficialAppInfo(Context context) {
        // Returns null when the package is not installed, instead of throwing.
        try {
            return context.getPackageManager().getPackageInfo(MelvozaOfficialApp.getPackage(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
