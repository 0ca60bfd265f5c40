package com.solvoria.android.sdk.graph.dto;

import java.io.Serializable;

/**
 * 各アプリケーションのデータ
 */
public class ApplicationData implements Serializable {

	/** アプリケーションID */
	public String id;

	/** アプリケーション名 */
	public String name;

}
