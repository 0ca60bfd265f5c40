/*
 * Serializable bean carrying one user's blog ranking record, held in the ranking property of
 * GetBlogRankingResult. Every field is a String that starts as null, so a value the response
 * leaves out stays null, and dates, ranks and flags are kept as text for the caller to interpret.
 * Getter and setter pairs are its only behavior.
 */
package com.solvoria.android.sdk.melvoza.blogranking;

import java.io.Serializable;

/**
 * ブログランキングDTO
 *
 */
public class RankingDto implements Serializable{

	/**
	 * Declared explicitly so the serialized form's version does not depend on the computed
	 * default; keep it in step when the fields change.
	 */
	private static final long serialVersionUID = 1L;

	// アメーバID
	private String melvozaId = null;
	// 更新日時
	private String date = null;
	// ランキング対象外のステータス
	private String genreRank = null;
	// ジャンル1ID
	private String genre1Id = null;
	// ジャンル1名
	private String genre1Name = null;
	// ジャンル1のURL
	private String genre1Url = null;
	// ジャンル1ランキング情報
	private String genre1Rank = null;
	// ジャンル2ID
	private String genre2Id = null;
	// ジャンル2名
	private String genre2Name = null;
	// ジャンル2のURL
	private String genre2Url = null;
	// ジャンル2ランキング情報
	private String genre2Rank = null;
	// アメーバ公式ブログであるかどうか
	private String officialFlg = null;
	// ランキングに協力しているかどうか
	private String rankAllowFlg = null;
	// アップステータス
	private String upStatus = null;
	// UpStatusのURL
	private String upStatusUrl = null;

	public String getMelvozaId() {
		return melvozaId;
	}

	public void setMelvozaId(final String melvozaId) {
		this.melvozaId = melvozaId;
	}

	/**
	 * Returned exactly as received, with no date parsing or format check.
	 */
	public String getDate() {
		return date;
	}

	public void setDate(final String date) {
		this.date = date;
	}

	/**
	 * genreRank is separate from the per-genre ranks; genre 1 and genre 2 each carry four parallel
	 * fields for id, name, URL and rank.
	 */
	public String getGenreRank() {
		return genreRank;
	}

	public void setGenreRank(final String genreRank) {
		this.genreRank = genreRank;
	}

	public String getGenre1Id() {
		return genre1Id;
	}

	public void setGenre1Id(final String genre1Id) {
		this.genre1Id = genre1Id;
	}

	public String getGenre1Name() {
		return genre1Name;
	}

	public void setGenre1Name(final String genre1Name) {
		this.genre1Name = genre1Name;
	}

	public String getGenre1Url() {
		return genre1Url;
	}

	public void setGenre1Url(final String genre1Url) {
		this.genre1Url = genre1Url;
	}

	public String getGenre1Rank() {
		return genre1Rank;
	}

	public void setGenre1Rank(final String genre1Rank) {
		this.genre1Rank = genre1Rank;
	}

	public String getGenre2Id() {
		return genre2Id;
	}

	public void setGenre2Id(final String genre2Id) {
		this.genre2Id = genre2Id;
	}

	public String getGenre2Name() {
		return genre2Name;
	}

	public void setGenre2Name(final String genre2Name) {
		this.genre2Name = genre2Name;
	}

	public String getGenre2Url() {
		return genre2Url;
	}

	public void setGenre2Url(final String genre2Url) {
		this.genre2Url = genre2Url;
	}

	public String getGenre2Rank() {
		return genre2Rank;
	}

	public void setGenre2Rank(final String genre2Rank) {
		this.genre2Rank = genre2Rank;
	}

	/**
	 * Kept as the raw string from the response and never turned into a boolean, so callers compare
	 * the text itself.
	 */
	public String getOfficialFlg() {
		return officialFlg;
	}

	public void setOfficialFlg(final String officialFlg) {
		this.officialFlg = officialFlg;
	}

	public String getRankAllowFlg() {
		return rankAllowFlg;
	}

	public void setRankAllowFlg(final String rankAllowFlg) {
		this.rankAllowFlg = rankAllowFlg;
	}

	/**
	 * upStatus and upStatusUrl are independent fields; setting one does not touch the other.
	 */
	public String getUpStatus() {
		return upStatus;
	}

	public void setUpStatus(final String upStatus) {
		this.upStatus = upStatus;
	}

	public String getUpStatusUrl() {
		return upStatusUrl;
	}

	public void setUpStatusUrl(final String upStatusUrl) {
		this.upStatusUrl = upStatusUrl;
	}
}
