/*
 * Serializable holder for a single Melvoza ID, filled from each "ownerList" entry in getOwner. The
 * ID stays null until it is set.
 */
package com.solvoria.android.sdk.melvoza.user;

import java.io.Serializable;

/**
 * 
 * <p>
 * アメーバIDを含む返値のためのクラス
 * </p>
 * 
 */
public class OwnerDto implements Serializable {
	private static final long serialVersionUID = 1L;
	/** アメンバーアメーバID */
	private String melvozaId = null;

	public String getMelvozaId() {
		return melvozaId;
	}

	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}

}
