/*
 * Background job started by removeTicketAsync. It clears the ticket cookie and the Melvoza login
 * cookies off the main thread, each clear blocking for 100 ms. It then posts NotifyRemoveTask so
 * that the callback runs on the main thread.
 */
package com.solvoria.android.sdk.common;

import android.os.Handler;
import android.os.Looper;

import com.solvoria.android.sdk.common.util.AmLog;

class RemoveTicketTask implements Runnable {

	final ResultCallbacks manager;

	final ResultCallbacks.ResultCallback callback;

	RemoveTicketTask(ResultCallbacks manager, ResultCallbacks.ResultCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public void run() {

		AmLog.d(ResultCallbacks.TAG, "removeTicketInCookie");
		AppInfoProvider.clearTicket(manager.context);
		AppInfoProvider.clearMelvozaCookies(manager.context);

		// メインスレッドでコールバックメソッドを呼び出す
		new Handler(Looper.getMainLooper()).post(new NotifyRemoveTask(this));
	}

}
