/*
 * Single-entry result that reuses the entry fields unchanged.
 */
package com.solvoria.android.sdk.melvoza.blog;

/**
 * ブログ記事取得APIの結果
 */
public class GetEntryResult extends EntryDto {

	private static final long serialVersionUID = 1L;
}
