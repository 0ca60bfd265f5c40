/*
 * Serializable bean for an emoji's ID and image URL. The URL is stored as received text without
 * validation, and both fields default to null.
 */
package com.solvoria.android.sdk.melvoza.emoji;

import java.io.Serializable;

/**
 * 絵文字DTO
 */
public class EmojiDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String emojiId = null;

	private String emojiUrl = null;

	public String getEmojiId() {
		return emojiId;
	}

	public void setEmojiId(String emojiId) {
		this.emojiId = emojiId;
	}

	public String getEmojiUrl() {
		return emojiUrl;
	}

	public void setEmojiUrl(String emojiUrl) {
		this.emojiUrl = emojiUrl;
	}
}
