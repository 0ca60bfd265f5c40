/*
 * Entry-and-log list that reuses the shared count and entry list unchanged.
 */
package com.solvoria.android.sdk.melvoza.now;

/**
 * 投稿とログ一覧取得APIの結果
 */
public class GetEntryAndLogResult extends AbstractEntryListResult {

	private static final long serialVersionUID = 1L;
}
