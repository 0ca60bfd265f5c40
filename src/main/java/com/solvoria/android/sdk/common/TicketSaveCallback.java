/*
 * Callback that TicketResponseListener passes to saveTicket; both outcomes are only written to the
 * debug log, so a failed save is neither retried nor reported.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.util.AmLog;

class TicketSaveCallback implements ResultCallbacks.ResultCallback {

	final TicketResponseListener listener;

	TicketSaveCallback(TicketResponseListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSuccess(String resp) {
		AmLog.d(ResultCallbacks.TAG, "saveRemoteSSoTicket success. response : %s", resp);
	}

	@Override
	public void onError(Exception e) {
		AmLog.d(ResultCallbacks.TAG, "saveRemoteSSoTicket failure.", e);
	}
};
