/*
 * Holds one post as plain strings: the poster and post ids, the text, the reply target, the post
 * time, the device, the reply setting and two image URLs. Every field starts null and changes only
 * through its own setter, with no checks on its value. It implements Serializable with a fixed
 * serialVersionUID, so it can be serialized. The now client's response converters pass
 * EntryDto.class as the target type when turning decoded JSON entries into results.
 */
package com.solvoria.android.sdk.melvoza.now;

import java.io.Serializable;

/**
 * 投稿情報
 */
public class EntryDto implements Serializable {
	/**
	 * Serialize
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * ユーザID
	 */
	private String melvozaId = null;

	/**
	 * 投稿ID
	 */
	private String entryId = null;

	/**
	 * 投稿内容
	 */
	private String entryText = null;

	/**
	 * リプライ先のユーザID
	 */
	private String replyMelvozaId = null;

	/**
	 * リプライ先の投稿ID
	 */
	private String replyEntryId = null;

	/**
	 * 投稿日時 文字列
	 */
	private String registDateStr = null;

	/**
	 * 投稿デバイス
	 */
	private String entryDeviceStatus = null;

	/**
	 * リプライ許可設定
	 */
	private String denyReplyFlag = null;

	/**
	 * サムネイル画像URL
	 */
	private String thumbnailImageUrl = null;

	/**
	 * オリジナル画像URL
	 */
	private String originalImageUrl = null;

	public String getMelvozaId() {
		return melvozaId;
	}

	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}

	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	public String getEntryText() {
		return entryText;
	}

	public void setEntryText(String entryText) {
		this.entryText = entryText;
	}

	/**
	 * replyMelvozaId and replyEntryId together name the post this one answers. Nothing here keeps
	 * them consistent with each other.
	 */
	public String getReplyMelvozaId() {
		return replyMelvozaId;
	}

	public void setReplyMelvozaId(String replyMelvozaId) {
		this.replyMelvozaId = replyMelvozaId;
	}

	public String getReplyEntryId() {
		return replyEntryId;
	}

	public void setReplyEntryId(String replyEntryId) {
		this.replyEntryId = replyEntryId;
	}

	public String getRegistDateStr() {
		return registDateStr;
	}

	/**
	 * The post time stays an unparsed string, so callers must parse it themselves.
	 */
	public void setRegistDateStr(String registDateStr) {
		this.registDateStr = registDateStr;
	}

	public String getEntryDeviceStatus() {
		return entryDeviceStatus;
	}

	public void setEntryDeviceStatus(String entryDeviceStatus) {
		this.entryDeviceStatus = entryDeviceStatus;
	}

	public String getDenyReplyFlag() {
		return denyReplyFlag;
	}

	/**
	 * Stored exactly as given, whatever its value.
	 */
	public void setDenyReplyFlag(String denyReplyFlag) {
		this.denyReplyFlag = denyReplyFlag;
	}

	public String getThumbnailImageUrl() {
		return thumbnailImageUrl;
	}

	public void setThumbnailImageUrl(String thumbnailImageUrl) {
		this.thumbnailImageUrl = thumbnailImageUrl;
	}

	public String getOriginalImageUrl() {
		return originalImageUrl;
	}

	public void setOriginalImageUrl(String originalImageUrl) {
		this.originalImageUrl = originalImageUrl;
	}

}
