/*
 * Serializable bean for one blog entry and the base of the get, post and edit result types. Every
 * field is a string that defaults to null, including the publish flag and date. No parsing or
 * validation happens here, so callers convert values themselves.
 */
package com.solvoria.android.sdk.melvoza.blog;

import java.io.Serializable;

/**
 * ブログ記事DTO
 */
public class EntryDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String entryId = null;

	private String title = null;

	private String entryText = null;

	private String themeId = null;

	/**
	 * Kept as text, not a boolean, so whatever value arrives is preserved.
	 */
	private String publishFlg = null;

	private String publishDate = null;

	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEntryText() {
		return entryText;
	}

	public void setEntryText(String entryText) {
		this.entryText = entryText;
	}

	public String getThemeId() {
		return themeId;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	public String getPublishFlg() {
		return publishFlg;
	}

	public void setPublishFlg(String publishFlg) {
		this.publishFlg = publishFlg;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
}
