package com.solvoria.android.sdk.graph.dto;

import java.io.Serializable;
import java.util.List;

/**
 * ユーザが使用したアプリケーション一覧
 */
public class Applications implements Serializable {

	/** アプリケーションのリスト */
	public List<ApplicationData> data;

	/** ページング情報 */
	public Paging paging;

}
