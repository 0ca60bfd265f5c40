package com.solvoria.android.sdk.graph.user;

import com.solvoria.android.sdk.graph.common.Paging;

import java.io.Serializable;
import java.util.List;

/**
 * ブロックリスト
 */
public class BlockedUsers implements Serializable {

	/** ブロックされたユーザのリスト */
	public List<User> data;

	/** ページング情報 */
	public Paging paging;

}
