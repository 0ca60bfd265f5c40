/*
 * An entity with one ticket string field on top of what AbstractEntity holds.
 */
package com.solvoria.android.sdk.common.core.sso;

import com.solvoria.android.sdk.common.core.db.AbstractEntity;

/**
 * SSO チケット
 */
public class SSOTicket extends AbstractEntity {

	private String ticket;

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
}
