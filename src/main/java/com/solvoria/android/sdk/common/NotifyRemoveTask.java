/*
 * Posted to the main looper by RemoveTicketTask; reports the removal with an empty string.
 */
package com.solvoria.android.sdk.common;

class NotifyRemoveTask implements Runnable {

	final RemoveTicketTask task;

	NotifyRemoveTask(RemoveTicketTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.callback.onSuccess("");
	}

}
