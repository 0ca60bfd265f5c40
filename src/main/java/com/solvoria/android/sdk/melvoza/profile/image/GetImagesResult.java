/*
 * Serializable result holding one owner ID and that user's profile pictures. The list stays null,
 * not empty, until set, so check it before iterating.
 */
package com.solvoria.android.sdk.melvoza.profile.image;

import java.io.Serializable;
import java.util.List;

/**
 * プロフィール写真情報取得APIの結果
 */
public class GetImagesResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String melvozaId = null;

	private List<ProfileImageDto> profileImages = null;

	public String getMelvozaId() {
		return melvozaId;
	}

	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}

	public List<ProfileImageDto> getProfileImages() {
		return profileImages;
	}

	public void setProfileImages(List<ProfileImageDto> profileImages) {
		this.profileImages = profileImages;
	}
}
