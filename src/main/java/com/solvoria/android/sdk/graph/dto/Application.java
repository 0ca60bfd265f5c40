package com.solvoria.android.sdk.graph.dto;

import java.io.Serializable;
import java.util.List;

/**
 * アプリケーション群
 */
public class Application implements Serializable {

	/** アプリケーション情報のリスト */
	public List<ApplicationDetail> data;

}
