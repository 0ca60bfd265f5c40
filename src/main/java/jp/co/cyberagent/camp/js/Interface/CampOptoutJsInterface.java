/*
 * Bridges a page's JavaScript to the tracking opt-out setting: a call from the page stores the
 * choice and then closes the hosting Activity.
 */
package jp.co.cyberagent.camp.js.Interface;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import jp.co.cyberagent.camp.tracking.CampCvTracking;

public class CampOptoutJsInterface {
	private Activity CampOptoutActivity = null;

	public CampOptoutJsInterface(Activity CampOptoutActivity) {
		this.CampOptoutActivity = CampOptoutActivity;
	}

	@JavascriptInterface
	public void setOptout(String val) {
		boolean enable;
		// Only the exact string "1" enables tracking; any other value, including "true", disables
		// it.
		if (val.equals("1")) {
			enable = true;
		} else {
			enable = false;
		}
		CampCvTracking.setAdvertisingEnabled(this.CampOptoutActivity, enable);
		this.CampOptoutActivity.finish();
	}

}
