package com.solvoria.android.sdk.common.dto;

/**
 * sso/_lg のレスポンス(ブラウザで開く URL)
 */
public class SsolgResponse extends Loggable {

	/**
	 * The URL to open in a browser. It is not checked here.
	 */
	public String url;
}
