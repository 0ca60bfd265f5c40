/*
 * Comment list that keeps the shared count and entries with no extra fields.
 */
package com.solvoria.android.sdk.melvoza.now;

/**
 * コメント一覧取得APIの結果
 */
public class GetCommentListResult extends AbstractEntryListResult {

	private static final long serialVersionUID = 1L;
}
