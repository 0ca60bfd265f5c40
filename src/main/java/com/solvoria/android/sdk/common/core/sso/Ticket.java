/*
 * An entity that pairs a user id with its ticket string, extending AbstractEntity; both fields are
 * plain mutable properties with no checks.
 */
package com.solvoria.android.sdk.common.core.sso;

import com.solvoria.android.sdk.common.core.db.AbstractEntity;

/**
 * ユーザーIDごとのチケット
 */
public class Ticket extends AbstractEntity {

	private String userId;

	private String ticket;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
}
