/*
 * Receives the server's asynchronous ticket response started by requestTicket and stores a
 * non-blank ticket through ResultCallbacks.saveTicket. TicketSaveCallback only logs the outcome. A
 * null response, a blank ticket or an HTTP failure is logged at most, and nothing else is
 * notified.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.core.TicketResponse;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.StringUtil;

class TicketResponseListener implements AsyncResponseListener {

	final ResultCallbacks manager;

	TicketResponseListener(ResultCallbacks manager) {
		this.manager = manager;
	}

	@Override
	public void onSuccess(Object o) {
		// Any response object other than a TicketResponse throws ClassCastException here.
		handleTicket((TicketResponse) o);
	}

	public void handleTicket(TicketResponse response) {
		if (response == null) {
			return;
		}

		String strTicket = response.getTicket();
		if (StringUtil.isBlank(strTicket)) {
			return;
		}

		AmLog.d(ResultCallbacks.TAG, "saveRemoteSsoTicket ticket received");
		manager.saveTicket(response.getTicket(), new TicketSaveCallback(this));
	}

	@Override
	public void onFailure(HttpRequestException e) {
		AmLog.d(ResultCallbacks.TAG, "saveRemoteSSoTicket : failed get new ticket", e);
	}

}
