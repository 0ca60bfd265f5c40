/*
 * Reply list that keeps the shared count and entries and adds nothing.
 */
package com.solvoria.android.sdk.melvoza.now;

/**
 * リプライ一覧取得APIの結果
 */
public class GetReplyListResult extends AbstractEntryListResult {

	private static final long serialVersionUID = 1L;
}
