/*
 * Serializable holder for one linked-provider entry, decoded from the connect array of the
 * internal connectList response.
 */
package com.solvoria.android.sdk.common.internal;

import java.io.Serializable;

public class SolvoriaConnect implements Serializable {
	public String provider;

	public String userId;

	public String userName;

	public String accessToken;

	public String tokenSecret;

}
