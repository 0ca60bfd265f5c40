/*
 * Serializable bean for one access summary: owner ID, end date, day and access count. All four are
 * strings, so dates and the count are neither parsed nor checked, and callers needing numbers must
 * handle null or malformed text.
 */
package com.solvoria.android.sdk.melvoza.blogranking;

import java.io.Serializable;

/**
 * ブログアクセス状況サマリーDTO
 */
public class SummaryDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String melvozaId = null;

	private String endDate = null;

	private String day = null;

	private String accessCount = null;

	public String getMelvozaId() {
		return melvozaId;
	}

	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getAccessCount() {
		return accessCount;
	}

	public void setAccessCount(String accessCount) {
		this.accessCount = accessCount;
	}
}
