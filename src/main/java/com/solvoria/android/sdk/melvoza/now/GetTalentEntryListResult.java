/*
 * Talent entry list that reuses the base count and entries unchanged.
 */
package com.solvoria.android.sdk.melvoza.now;

/**
 * タレント投稿一覧取得APIの結果
 */
public class GetTalentEntryListResult extends AbstractEntryListResult {

	private static final long serialVersionUID = 1L;
}
