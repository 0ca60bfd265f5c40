/*
 * Follower list of plain strings plus the shared total count.
 */
package com.solvoria.android.sdk.melvoza.now;

/**
 * フォロワー一覧取得APIの結果
 */
public class GetFollowerResult extends AbstractFollowerListResult<String> {

	private static final long serialVersionUID = 1L;
}
