/*
 * Plain holder for one pending tracking row, filled by the DAO through the two-argument
 * constructor. The no-argument constructor leaves both fields null.
 */
package com.solvoria.android.sdk.common.track;

import com.solvoria.android.sdk.common.core.db.AbstractEntity;

/**
 * 送信待ちの計測ログ(クエリ文字列とセッションID)
 */
public class TrackEntity extends AbstractEntity {

	private String query;

	private String sessionId;

	public TrackEntity() {
	}

	public TrackEntity(String query, String sessionId) {
		this.query = query;
		this.sessionId = sessionId;
	}

	public String getQuery() {
		return query;
	}

	public String getSessionId() {
		return sessionId;
	}
}
