/*
 * Follower list whose elements are user objects rather than strings.
 */
package com.solvoria.android.sdk.melvoza.now;

/**
 * フォロワー一覧取得APIの結果（フラグ付き）
 */
public class GetFollowerAndFlagResult extends AbstractFollowerListResult<NowUserDto> {

	private static final long serialVersionUID = 1L;
}
