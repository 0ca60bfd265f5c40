/*
 * Timeline list whose count and entries come from the base class.
 */
package com.solvoria.android.sdk.melvoza.now;

/**
 * タイムライン一覧取得APIの結果
 */
public class GetTimelineListResult extends AbstractEntryListResult {

	private static final long serialVersionUID = 1L;
}
