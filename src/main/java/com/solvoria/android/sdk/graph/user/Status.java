package com.solvoria.android.sdk.graph.user;

import java.io.Serializable;
import java.util.List;

/**
 * ユーザのオンライン／オフライン一覧情報
 */
public class Status implements Serializable {

	/** ステータス */
	public List<UserStatus> data;

}
