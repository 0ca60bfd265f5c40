/*
 * Entry-list result whose data all comes from the shared base.
 */
package com.solvoria.android.sdk.melvoza.now;

/**
 * 投稿一覧取得APIの結果
 */
public class GetEntryListResult extends AbstractEntryListResult {

	private static final long serialVersionUID = 1L;
}
