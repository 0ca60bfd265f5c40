package com.solvoria.android.sdk.common.exception;

/**
 * エラーコード
 *
 */
public interface ErrorCode {

	/** WebView でのエラー(WebViewErrorException のエラー) */
	int WEBVIEW_ERROR = 1001;

	/** WebView などによるキャンセル(AuthorizationCancelByUserException のエラー) */
	int AUTHORIZATION_CANCEL_BY_USER = 1002;

	/** HTTP Request 系の失敗(SolvoriaHttpException のエラー) */
	int HTTP_REQUEST = 1003;

	/** アプリ、端末で既に Melvoza ID 認証済み。 AppSwitching の時にエラーとして出る */
	int AUTHORIZATION_CONFLICT = 1101;

	/** 未認証状態 */
	int UNAUTHORIZE = 1102;

	/** 認証失敗 */
	int AUTHORIZATION_FAILURE = 1103;

	/** SSO Provider 側のアプリファイルとの関連付け設定について、アプリケーションの署名ハッシュ値が一致しない */
	int SSO_INVALID_APP = 1801;

	/** その他 */
	int OTHER = 1900;
}
