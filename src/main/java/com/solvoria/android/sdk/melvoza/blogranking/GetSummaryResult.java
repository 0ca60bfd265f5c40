/*
 * Serializable holder for the access summary returned by the blog-access summary endpoint, filled
 * by the client's converter from decoded JSON.
 */
package com.solvoria.android.sdk.melvoza.blogranking;

import java.io.Serializable;

/**
 * ブログアクセス状況サマリー取得APIの結果
 *
 */
public class GetSummaryResult implements Serializable{

	private static final long serialVersionUID = 1L;

	// アクセス状況
	private SummaryDto summary = null;

	public SummaryDto getSummary() {
		return summary;
	}

	public void setSummary(final SummaryDto summary) {
		this.summary = summary;
	}
}
