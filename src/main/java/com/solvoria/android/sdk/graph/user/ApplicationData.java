package com.solvoria.android.sdk.graph.user;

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
