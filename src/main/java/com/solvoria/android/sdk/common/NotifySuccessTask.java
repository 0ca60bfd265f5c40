/*
 * Posted to the main looper by SetCookieTask; hands the task's ticket to its callback.
 */
package com.solvoria.android.sdk.common;

class NotifySuccessTask implements Runnable {

	final SetCookieTask task;

	NotifySuccessTask(SetCookieTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.callback.onSuccess(task.ticket);
	}

}
