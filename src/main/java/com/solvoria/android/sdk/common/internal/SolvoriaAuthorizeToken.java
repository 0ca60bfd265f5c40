/*
 * Serializable holder for the fields decoded from the internal authorizeToken response.
 */
package com.solvoria.android.sdk.common.internal;

import java.io.Serializable;

public class SolvoriaAuthorizeToken implements Serializable {
	public String asId;

	public String scopeList;

	public String clientId;

	public String clientRole;

}
