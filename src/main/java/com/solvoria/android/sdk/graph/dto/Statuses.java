package com.solvoria.android.sdk.graph.dto;

import java.io.Serializable;
import java.util.List;

/**
 * ユーザのオンライン／オフライン一覧情報
 */
public class Statuses implements Serializable {

	/** ステータス */
	public List<UserStatus> data;

}
