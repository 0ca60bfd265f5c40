/*
 * Request body for device-token registration, pairing a push token with the app version. The
 * two-argument constructor fixes tokenType to gcm, the same as the field's initial value.
 */
package com.solvoria.android.sdk.common.noti;

public class DeviceToken {
	public String tokenType = "gcm";

	public String token;

	public String appVersion = "1.0.0";

	public DeviceToken(String deviceToken, String tokenType, String appVersion) {
		this.token = deviceToken;
		this.tokenType = tokenType;
		this.appVersion = appVersion;
	}

	public DeviceToken(String deviceToken, String appVersion) {
		this.token = deviceToken;
		this.tokenType = "gcm";
		this.appVersion = appVersion;
	}

}
