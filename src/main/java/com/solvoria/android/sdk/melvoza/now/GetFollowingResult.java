/*
 * Following list of plain strings, the same shape as the follower variant.
 */
package com.solvoria.android.sdk.melvoza.now;

/**
 * フォロー一覧取得APIの結果
 */
public class GetFollowingResult extends AbstractFollowerListResult<String> {

	private static final long serialVersionUID = 1L;
}
