package com.solvoria.android.sdk.graph.dto;

import java.io.Serializable;

/**
 * ユーザ
 */
public class User implements Serializable {

	/** id */
	public String id;

	/** ユーザの名前 */
	public String name;

	/** ユーザの性別 */
	public String gender;

	/** ユーザの居住地 */
	public Location location;

	/** ユーザのロケール */
	public String locale;

	/** ユーザのプロフィールページのURI */
	public String link;

	/** 変更情報 */
	public Changes changes;

	/** 作成日 */
	public Time time;

	/** ユーザの経緯 */
	public Via via;

	/** ユーザのプロファイル */
	public String description;

	/** ユーザのbirthday */
	public String birthday;

}
