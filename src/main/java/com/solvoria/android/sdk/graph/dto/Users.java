package com.solvoria.android.sdk.graph.dto;

import java.io.Serializable;
import java.util.List;

/**
 * ユーザリスト(友達・いいね・ブロックリスト)
 */
public class Users implements Serializable {

	/** ユーザのリスト */
	public List<User> data;

	/** ページング情報 */
	public Paging paging;

}
