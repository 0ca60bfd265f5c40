package com.solvoria.android.sdk.melvoza.profile.image;

import java.io.Serializable;

/**
 * <p>
 * プロフィール写真のメイン写真を変更した際の返り値クラス
 * </p>
 * 
 */
public class ChangeImageResult implements Serializable {

	/**
	 * The getter and setter are named ProfileImages while the field is profileImage. Binding by
	 * name may therefore follow the accessor name rather than the field.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * アメーバID
	 */
	private String melvozaId = null;

	/**
	 * プロフィールでメイン写真に設定された情報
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
	 * プロフィールでメイン写真に設定された情報を返します。
	 * @return プロフィールでメイン写真に設定された情報を返します。
	 */
	public ProfileImageDto getProfileImages() {
		// Returns a single image, not a list, despite the plural name.
		return profileImage;
	}

	/**
	 * プロフィールでメイン写真に設定された情報をセットします。
	 * @param profileImages プロフィールでメイン写真に設定された情報セットします。
	 */
	public void setProfileImages(ProfileImageDto profileImages) {
		this.profileImage = profileImages;
	}
}
