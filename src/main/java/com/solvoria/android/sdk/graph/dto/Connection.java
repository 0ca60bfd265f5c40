package com.solvoria.android.sdk.graph.dto;

import java.io.Serializable;

/**
 * 友達やフォロワー等のつながり
 */
public class Connection implements Serializable {

	/** Id */
	public String id;

	/** ユーザ名 */
	public String name;

	/** 使用しているアプリケーション */
	public Application applications;

}
