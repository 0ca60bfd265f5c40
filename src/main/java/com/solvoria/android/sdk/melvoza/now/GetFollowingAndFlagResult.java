/*
 * Following list of user objects, the same shape as the follower variant.
 */
package com.solvoria.android.sdk.melvoza.now;

/**
 * フォロー一覧取得APIの結果（フラグ付き）
 */
public class GetFollowingAndFlagResult extends AbstractFollowerListResult<NowUserDto> {

	private static final long serialVersionUID = 1L;
}
