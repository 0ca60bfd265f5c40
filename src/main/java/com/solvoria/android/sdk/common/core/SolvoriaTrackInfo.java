/*
 * Holds one TRACK_INFO row as public fields, filled by SolvoriaTracInfoDao. It is serializable
 * with a fixed serialVersionUID of 1.
 */
package com.solvoria.android.sdk.common.core;

import java.io.Serializable;

/**
 * TRACK_INFOテーブルのデータを所持するクラスです。
 *
 */
class SolvoriaTrackInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** ID */
	public long id;

	/** リクエスト情報 */
	public String query;

	/** セッションID */
	public String sessionId;

	/** 作成日時 */
	public long createDate;
	
	/** 更新日時 */
	public long updateDate;

}
