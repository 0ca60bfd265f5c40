package com.solvoria.android.sdk.common.http;

/**
 * Only one of the two methods is called for each request, and it runs on the UI thread after the
 * task ends.
 */
public interface AsyncResponseListener<T> {

	/**
	 * SUCCESS!!
	 * 
	 * @param response 成功時のレスポンス
	 */
	void onSuccess(T response);

	/**
	 * FAILED!!
	 * 
	 * @param e 失敗時の Exception
	 */
	void onFailure(HttpRequestException e);
}
