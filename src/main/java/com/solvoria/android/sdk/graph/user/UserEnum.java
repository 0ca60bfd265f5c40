/*
 * Groups fixed string values sent as API parameters. Each constant carries its wire value, which
 * callers read with getValue().
 */
package com.solvoria.android.sdk.graph.user;

/**
 * ユーザAPIのパラメータ値
 */
public class UserEnum {

	/** アプリケーションのカテゴリ */
	public enum Category {
		/**
		 * The wire value is lowercase, unlike name(), so requests should use getValue().
		 */
		GAME("game"), COMMUNITY("community");

		private final String value;

		Category(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/** アルバムの種類 */
	public enum Type {
		ALBUM("album");

		private final String value;

		Type(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/** 写真のアルバム */
	public enum Album {
		DEFAULT("default");

		private final String value;

		Album(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
