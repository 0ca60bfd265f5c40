/*
 * Holds one user's Now-feature details as a Serializable object: a Melvoza ID, two follow counts,
 * and string flags for reply, private reply, following, followed, mail, new-entry display and
 * blog-update state. It only stores values. Every field starts as null and changes only through
 * its setter, and each getter returns the stored reference unchanged.
 */
package com.solvoria.android.sdk.melvoza.now;

import java.io.Serializable;

/**
 * <p>
 * Now機能のユーザー情報の返り値
 * </p>
 * 
 */
public class GetUserResult implements Serializable {
	/**
	 * The version is fixed at 1, so serialized copies stay readable as long as the fields are not
	 * changed incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * アメーバID
	 */
	private String melvozaId = null;
	/**
	 * れす拒否許可状態
	 */
	private String denyReplyFlag = null;
	/**
	 * プライベートれす許可状態
	 */
	private String privateReplyFlag = null;
	/**
	 * フォロー数
	 */
	private Integer followingCount = null;
	/**
	 * フォロワー数
	 */
	private Integer followersCount = null;
	/**
	 * フォロー状態
	 */
	private String isFollowingFlag = null;
	/**
	 * フォロワー状態
	 */
	private String isFollowedFlag = null;
	/**
	 * メール受信状態
	 */
	private String mailStatus = null;
	/**
	 * 新着情報表示可否
	 */
	private String newEntryDispFlag = null;
	/**
	 * ブログ更新待機状態
	 */
	private String blogUpFlag = null;
	
	public String getMelvozaId() {
		return melvozaId;
	}

	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}

	/**
	 * Flags are kept as raw String values with no parsing or checking, so a getter returns exactly
	 * what its setter last received.
	 */
	public String getDenyReplyFlag() {
		return denyReplyFlag;
	}

	public void setDenyReplyFlag(String denyReplyFlag) {
		this.denyReplyFlag = denyReplyFlag;
	}

	public String getPrivateReplyFlag() {
		return privateReplyFlag;
	}

	public void setPrivateReplyFlag(String privateReplyFlag) {
		this.privateReplyFlag = privateReplyFlag;
	}

	/**
	 * The counts use Integer rather than int, so null (the starting value) can mean "never set",
	 * which is different from a real count of 0.
	 */
	public Integer getFollowingCount() {
		return followingCount;
	}

	public void setFollowingCount(Integer followingCount) {
		this.followingCount = followingCount;
	}

	public Integer getFollowersCount() {
		return followersCount;
	}

	public void setFollowersCount(Integer followersCount) {
		this.followersCount = followersCount;
	}

	public String getIsFollowingFlag() {
		return isFollowingFlag;
	}

	public void setIsFollowingFlag(String isFollowingFlag) {
		this.isFollowingFlag = isFollowingFlag;
	}

	public String getIsFollowedFlag() {
		return isFollowedFlag;
	}

	public void setIsFollowedFlag(String isFollowedFlag) {
		this.isFollowedFlag = isFollowedFlag;
	}

	public String getMailStatus() {
		return mailStatus;
	}

	public void setMailStatus(String mailStatus) {
		this.mailStatus = mailStatus;
	}

	public String getNewEntryDispFlag() {
		return newEntryDispFlag;
	}

	public void setNewEntryDispFlag(String newEntryDispFlag) {
		this.newEntryDispFlag = newEntryDispFlag;
	}

	public String getBlogUpFlag() {
		return blogUpFlag;
	}

	public void setBlogUpFlag(String blogUpFlag) {
		this.blogUpFlag = blogUpFlag;
	}
}
