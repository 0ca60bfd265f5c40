package com.solvoria.android.sdk.graph.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * アプリケーションの詳細情報
 */
public class ApplicationDetail implements Serializable {

	/** アプリケーションID */
	public String id;

	/** アプリケーション名 */
	public String name;

	// アプリケーション登録日時
	public Date connectedDate;
}
