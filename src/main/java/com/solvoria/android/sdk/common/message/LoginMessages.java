/*
 * Supplies fixed Japanese texts for the easy-login screens: failure messages, an unauthorized-app
 * warning, report and close button labels, and a report title and body. Multi-line texts join
 * their parts with the system line separator, looked up on each call. The warning and the report
 * body are templates that must go through String.format with the app name, plus the app id for the
 * body.
 */
package com.solvoria.android.sdk.common.message;

public class LoginMessages {

    /**
     * 接続失敗時のエラーメッセージ
     *
     * Connection failed error message
     *
     */
    public static String getNetworkErrorMessage() {
        // Two sentences split by the line separator, which is "\n" on Android.
        return "かんたんログインができませんでした。"
                + System.getProperty("line.separator")
                + "ネットワークを確認するか、しばらくしてから再試行してください。";
    }

    /**
     * ログイン失敗時のエラーメッセージ
     *
     * Login failed error message
     *
     */
    public static String getLoginFailedMessage() {
        return "かんたんログインできませんでした。もう一度ログインをお試しください。";
    }

    /**
     * 不正なログインエラー メッセージ
     *
     * Invalid login error message
     *
     */
    public static String getInvalidLoginMessage() {
        return "不正なログイン";
    }

    /**
     * 不正なアプリ
     *
     * Invalid Application
     *
     */
    public static String getUnauthorizedAppMessage() {
        // %1$s takes the app's name; shown without formatting, the raw placeholder would appear.
        return "「%1$s」は Melvoza に認可されていない不正なアプリの可能性があるため、申し訳ありませんがかんたんログインできませんでした。大変お手数ですが、調査のため情報収集にご協力ください。";
    }

    /**
     * 通報ボタンのテキスト
     *
     * Report Button Text
     *
     */
    public static String getReportButtonText() {
        return "報告する";
    }

    /**
     * ログイン失敗ダイアログを閉じるボタンのテキスト
     *
     * Close Dialog Button Text
     *
     */
    public static String getCloseButtonText() {
        return "閉じる";
    }

    /**
     * 通報タイトル
     *
     * Report Title
     *
     */
    public static String getReportTitle() {
        return "【報告】Amebaカンタンログイン経由での不正ログイン";
    }

    /**
     * 通報内容の構成
     *
     * Report body message
     *
     */
    public static String getReportBody() {
        // The full-width braces hold a prompt the reporter replaces by hand. %1$s is the app name
        // and %2$s the app id, passed to String.format in that order.
        return "通報内容：" + System.getProperty("line.separator")
                + "かんたんログイン中に不正なアプリを発見しました。" + System.getProperty("line.separator")
                + System.getProperty("line.separator")
                + "ダウンロード元：｛ダウンロード元を記入してください｝"
                + System.getProperty("line.separator")
                + System.getProperty("line.separator")
                + "アプリ名：%1$s"
                + System.getProperty("line.separator")
                + System.getProperty("line.separator") + "アプリID：%2$s"
                + System.getProperty("line.separator");
    }
}
