/*
 * Result of registering an image, holding the new image's ID and URL as strings that default to
 * null. The misc-image result extends it with a thumbnail.
 */
package com.solvoria.android.sdk.melvoza.image;

import java.io.Serializable;

/**
 * 画像登録APIの結果
 */
public class RegistImageResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imageId = null;

	private String imageUrl = null;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
