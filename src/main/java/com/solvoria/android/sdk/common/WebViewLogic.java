/*
 * Holds initialized and paused flags, both false, behind a package-private constructor.
 */
package com.solvoria.android.sdk.common;

public class WebViewLogic {

	public static final String TAG = WebViewLogic.class.getSimpleName();

	private boolean initialized = false;

	private boolean paused = false;

	WebViewLogic() {
	}
}
