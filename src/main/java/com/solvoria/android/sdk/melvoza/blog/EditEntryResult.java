/*
 * Reuses every entry field and adds no members of its own.
 */
package com.solvoria.android.sdk.melvoza.blog;

/**
 * ブログ記事編集APIの結果（編集後の記事）
 */
public class EditEntryResult extends EntryDto {

	private static final long serialVersionUID = 1L;
}
