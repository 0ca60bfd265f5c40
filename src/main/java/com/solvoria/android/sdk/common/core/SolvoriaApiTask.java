/*
 * Wraps an AsyncRequester that is set later through setTask, passing cancel(true) and dispose on
 * to it, and owns one SolvoriaApiProperty per task. Before setTask is called, cancel and dispose
 * only log.
 */
package com.solvoria.android.sdk.common.core;

import com.solvoria.android.sdk.common.util.LogUtil;

/**
 * APIを制御する為のクラスです。<br>
 * APIからの返り値で返されます。<br>
 */
public class SolvoriaApiTask {
	private static final String TAG = SolvoriaApiTask.class.getSimpleName();

	private AsyncRequester task;
	/**
	 * Created together with the task, so getApiProperty never returns null.
	 */
	private SolvoriaApiProperty apiProperty = new SolvoriaApiProperty();

	public void setTask(AsyncRequester task) {
		this.task = task;
	}

	/**
	 * 処理に必要な内部状態を取得します。
	 */
	public SolvoriaApiProperty getApiProperty() {
		return this.apiProperty;
	}

	/**
	 * APIのコール処理をキャンセルします。<br>
	 */
	public void cancel() {
		if (this.task != null) {
			LogUtil.d(TAG, "タスクのキャンセルを行います。");
			this.task.cancel(true);
		} else {
			LogUtil.d(TAG, "タスクがnullなのでキャンセル出来ませんでした。");
		}
	}

	/**
	 * APIのコール処理を破棄します。<br>
	 */
	public void dispose() {
		if (this.task != null) {
			LogUtil.d(TAG, "タスクの破棄を行います。");
			this.task.dispose();
		} else {
			LogUtil.d(TAG, "タスクがnullなので破棄出来ませんでした。");
		}
	}

}
