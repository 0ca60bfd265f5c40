package com.solvoria.android.sdk.melvoza.profile.image;

import java.io.Serializable;

/**
 * 
 * <p>
 * プロフィール写真を登録した際の返り値クラス
 * </p>
 * 
 */
public class RegistImageResult implements Serializable {
	/**
	 * Filled by binding the whole response map, so the field names must match the JSON keys.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * アメーバID
	 */
	private String melvozaId = null;
	/**
	 * 登録した写真の情報
	 */
	private ProfileImageDto profileImage = null;

	/**
	 * アメーバIDを取得します。
	 * 
	 * @return アメーバID
	 */
	public String getMelvozaId() {
		return melvozaId;
	}

	/**
	 * アメーバIDを設定します。
	 * 
	 * @param melvozaId アメーバID
	 */
	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}

	/**
	 * 登録した写真の情報を取得します。
	 * @return 登録した写真の情報を取得します。
	 */
	public ProfileImageDto getProfileImage() {
		// Null when the response has no profileImage entry.
		return profileImage;
	}

	/**
	 * 登録した写真の情報を設定します。
	 * @param profileImage 登録した写真の情報
	 */
	public void setProfileImage(ProfileImageDto profileImage) {
		this.profileImage = profileImage;
	}
}
