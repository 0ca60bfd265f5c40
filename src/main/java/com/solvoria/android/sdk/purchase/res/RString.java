/*
 * Returns fixed Japanese user-facing texts for registration, coin settlement, maintenance and
 * setup failures, plus the error dialog's title and close-button labels. The private constructor
 * stops instantiation, so callers use only the static methods.
 */
package com.solvoria.android.sdk.purchase.res;

public class RString {
    private RString() {
    }

    public static String registFailureAgeLimit() {
        return "購入上限額を超えています。これ以上購入出来ません。";
    }

    public static String registFailureAccountInvalid() {
        return "現在この口座は無効になっています。";
    }

    public static String registFailure() {
        return "エラーが発生しました。ダイアログを閉じて再度お試しください。";
    }

    /**
     * The {0} placeholder is returned unfilled, and the caller must substitute a value before
     * showing the text.
     */
    public static String registGoogleFailure() {
        return "Google決済に失敗しました。再度お試しください。[{0}]";
    }

    public static String settlementFailure() {
        return "コイン付与に失敗しました。ダイアログを閉じて再度お試しください。";
    }

    public static String maintenanceFailure() {
        return "現在メンテナンスによりサービスがご利用できない状態です。しばらく時間を置いてから、再度お試しください。";
    }

    public static String setupFailure() {
        return "お使いの端末のGoogleアカウント設定が認識できません";
    }

    public static String dialogPurchaseErrorTitle() {
        return "エラー";
    }

    public static String dialogPurchaseNegativeButton() {
        return "閉じる";
    }
}
