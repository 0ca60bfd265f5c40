/*
 * Generic base for follower and following results, where the element type is String in the simple
 * variants and a user object in the flagged ones. The total is a boxed Integer left null when
 * absent.
 */
package com.solvoria.android.sdk.melvoza.now;

import java.io.Serializable;
import java.util.List;

/**
 * フォロワー／フォロー一覧取得APIの結果の共通部分
 */
public abstract class AbstractFollowerListResult<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer totalCount = null;

	private List<T> followersList = null;

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public List<T> getFollowersList() {
		return followersList;
	}

	public void setFollowersList(List<T> followersList) {
		this.followersList = followersList;
	}
}
