/*
 * Serializable bean for one profile picture: its ID, image URL and main flag. The flag is a
 * string, not a boolean, so comparisons must match the exact text received.
 */
package com.solvoria.android.sdk.melvoza.profile.image;

import java.io.Serializable;

/**
 * プロフィール写真DTO
 */
public class ProfileImageDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pictureId = null;

	private String imageUrl = null;

	private String mainFlag = null;

	public String getPictureId() {
		return pictureId;
	}

	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getMainFlag() {
		return mainFlag;
	}

	public void setMainFlag(String mainFlag) {
		this.mainFlag = mainFlag;
	}
}
