package com.solvoria.android.sdk.melvoza.now;

import java.io.Serializable;

/**
 * <p>
 * ユーザー情報を含む返値のためのクラス<br />
 * アメーバID（文字列）とフォロー中フラグ
 * </p>
 * 
 */
public class NowUserDto implements Serializable {
	
	/**
	 * Serializable with a fixed serialVersionUID, so instances can be passed in a Bundle or
	 * Intent; changing the fields breaks reading older serialized copies.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * アメーバID
	 */
	private String melvozaId = null;
	
	/**
	 * フォロー中かどうかのフラグ
	 */
	private String isFollowingFlag = null;

	/**
	 * アメーバIDを返します。
	 * 
	 * @return アメーバID
	 */
	public String getMelvozaId() {
		return melvozaId;
	}

	/**
	 * アメーバIDをセットします。
	 * 
	 * @param melvozaId アメーバID
	 */
	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}

	/**
	 * フォロー中かどうかのフラグを返します。
	 * 
	 * @return フォロー中かどうかのフラグ
	 */
	public String getIsFollowingFlag() {
		// The flag is a string as received and is not parsed into a boolean here.
		return isFollowingFlag;
	}

	/**
	 * フォロー中かどうかのフラグをセットします。
	 * 
	 * @param isFollowingFlag フォロー中かどうかのフラグ
	 */
	public void setIsFollowingFlag(String isFollowingFlag) {
		this.isFollowingFlag = isFollowingFlag;
	}
}
