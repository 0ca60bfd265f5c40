/*
 * Serializable bean with a user's ID and nickname, both null until set. Neither is trimmed or
 * validated here.
 */
package com.solvoria.android.sdk.melvoza.user;

import java.io.Serializable;

/**
 * プロフィールDTO
 */
public class ProfileDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String melvozaId = null;

	private String nickname = null;

	public String getMelvozaId() {
		return melvozaId;
	}

	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
