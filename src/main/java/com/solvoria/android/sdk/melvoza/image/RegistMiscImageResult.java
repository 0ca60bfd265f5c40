/*
 * Adds a thumbnail URL to the inherited image ID and URL, also null until set.
 */
package com.solvoria.android.sdk.melvoza.image;

/**
 * その他画像登録APIの結果
 */
public class RegistMiscImageResult extends RegistImageResult {

	private static final long serialVersionUID = 1L;

	private String thumbnailUrl = null;

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
}
