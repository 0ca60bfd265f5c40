/*
 * Serializable holder for the ranking returned by the blog-ranking endpoint, filled by the
 * client's converter from the decoded JSON map.
 */
package com.solvoria.android.sdk.melvoza.blogranking;

import java.io.Serializable;

/**
 * ブログランキング取得APIの結果
 *
 */
public class GetBlogRankingResult implements Serializable{

	private static final long serialVersionUID = 1L;

	// ランキング情報
	private RankingDto ranking = null;

	public RankingDto getRanking() {
		return ranking;
	}

	public void setRanking(final RankingDto ranking) {
		this.ranking = ranking;
	}
}
