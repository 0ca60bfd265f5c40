/*
 * Holds one string value, unassociated, exposed through a plain getter and setter pair.
 */
package com.solvoria.android.sdk.common.dto;

public class BootstrapStatus {

	private String unassociated;

	public String getUnassociated() {
		return unassociated;
	}

	public void setUnassociated(String unassociated) {
		this.unassociated = unassociated;
	}

}
