/*
 * Background job started by saveTicketAsync. It clears the DAUTH tstate cookie, then writes the
 * given ticket as the ticket cookie. It then posts NotifySuccessTask so that the callback gets the
 * ticket on the main thread.
 */
package com.solvoria.android.sdk.common;

import android.os.Handler;
import android.os.Looper;

class SetCookieTask implements Runnable {

	final ResultCallbacks manager;

	final String ticket;

	final ResultCallbacks.ResultCallback callback;

	SetCookieTask(ResultCallbacks manager, String ticket, ResultCallbacks.ResultCallback callback) {
		this.manager = manager;
		this.ticket = ticket;
		this.callback = callback;
	}

	@Override
	public void run() {
		AppInfoProvider.clearDauthCookies(manager.context);
		AppInfoProvider.setTicketCookie(manager.context, ticket);

		// メインスレッドでコールバックメソッドを呼び出す
		new Handler(Looper.getMainLooper()).post(new NotifySuccessTask(this));
	}
}
