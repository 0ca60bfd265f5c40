package com.solvoria.android.sdk.graph.dto;

import java.io.Serializable;

/**
 * ユーザ情報
 */
public class UserStatus implements Serializable {

	/** メールアドレスが認証済みかどうか */
	public Boolean verifiedEmail;

	/** 電話番号が認証済みかどうか */
	public Boolean verified;

	/** ユーザが退会した場合はtrueが返る */
	public Boolean withdrawal;

	/** ユーザがオンラインの場合はtrueが返る */
	public Boolean online;

}
