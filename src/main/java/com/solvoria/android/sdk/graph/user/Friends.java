package com.solvoria.android.sdk.graph.user;

import com.solvoria.android.sdk.graph.common.Paging;

import java.io.Serializable;
import java.util.List;

/**
 * 友達リスト
 */
public class Friends implements Serializable {

	/** 友達リスト */
	public List<User> data;

	/** ページング情報 */
	public Paging paging;

}
