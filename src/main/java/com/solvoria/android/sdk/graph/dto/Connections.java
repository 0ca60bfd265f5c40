package com.solvoria.android.sdk.graph.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 友達やフォロワーのリスト
 */
public class Connections implements Serializable {

	/** つながりのリスト */
	public List<Connection> data;

	/** ページング情報 */
	public Paging paging;

}
