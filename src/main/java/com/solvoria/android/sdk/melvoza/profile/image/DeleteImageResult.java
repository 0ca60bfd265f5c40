package com.solvoria.android.sdk.melvoza.profile.image;

import java.io.Serializable;

/**
 * 
 * <p>
 * プロフィール写真を削除した際の返り値クラス
 * </p>
 * 
 */
public class DeleteImageResult implements Serializable {

	/**
	 * Both fields stay null when the response lacks them.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * アメーバID
	 */
	private String melvozaId = null;

	/**
	 * プロフィールで削除されたプロフィール写真のID
	 */
	private String pictureId = null;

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
	 * @param melvozaId
	 *            アメーバID
	 */
	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}

	/**
	 * プロフィールで削除されたプロフィール写真のIDを取得します。
	 * 
	 * @return プロフィールで削除されたプロフィール写真のID
	 */
	public String getPictureId() {
		return pictureId;
	}

	/**
	 * プロフィールで削除されたプロフィール写真のIDを設定します。
	 * 
	 * @param pictureId
	 *            プロフィールで削除されたプロフィール写真のID
	 */
	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}
}
