/*
 * Returns the posted entry with the same fields as any entry.
 */
package com.solvoria.android.sdk.melvoza.blog;

/**
 * ブログ記事投稿APIの結果（投稿された記事）
 */
public class PostEntryResult extends EntryDto {

	private static final long serialVersionUID = 1L;
}
