/*
 * Holds the ticket value of one ticket API answer, read and written through its getter and setter.
 */
package com.solvoria.android.sdk.common.core;

/**
 * ticket API のレスポンス
 */
public class TicketResponse {

	private String ticket;

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
}
