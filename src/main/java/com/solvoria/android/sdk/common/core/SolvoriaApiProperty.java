package com.solvoria.android.sdk.common.core;

/**
 * Per-call state kept by SolvoriaApiTask; startInterval holds the start time.
 */
public class SolvoriaApiProperty {

	/**
	 * 処理開始時間
	 */
	public long startInterval;
}
