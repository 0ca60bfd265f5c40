/*
 * Keeps the logged-in user's flag, ID and name in static fields and mirrors them to a private
 * SharedPreferences file. Callers fill the static fields, then call setMelvozaUserDataPreference
 * to persist them. getMelvozaUserDataPreference reads keys back only after one of the three
 * context-taking methods has bound the file. setLogout removes the keys and resets the fields.
 */
package jp.melvoza.game.common.foundation.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

/**
 * アメーバユーザーデータ表示用クラス.
 *
 */
public class MelvozaUserData {
	/**
	 * 設定保存用のkey：ログインしているか.
	 */
	public static final String PREF_KEY_ISLOGIN = "isLogin";
	/**
	 * 設定保存用のkey：アメブロID.
	 */
	public static final String PREF_KEY_ID = "id";
	/**
	 * 設定保存用のkey：アメブロニックネーム.
	 */
	public static final String PREF_KEY_NAME = "name";
	/**
	 * ログイン中のユーザー判定 ※サイドバーやマイページなど.
	 */
	public static boolean isLogin = false;
	/**
	 * ログイン中のユーザーID ※サイドバーやマイページなど.
	 */
	public static String id = "";
	/**
	 * ログイン中のユーザー名 ※サイドバーやマイページなど.
	 */
	public static String name = "";
	
	/**
	 * アメブロユーザーデータPreferenceを埋め込むシェアドプリファレンス用キー.
	 */
	private static final String PREF_NAME = "jp.melvoza.game.common.foundation.data.MelvozaUserData.userinfo-preferences";
	/**
	 * シェアドプリファレンスのモード.
	 */
	private static final int PREF_MODE = Context.MODE_PRIVATE;
	/**
	 * アメブロユーザーデータPreference.
	 */
	private static SharedPreferences prefMelvozaUserData;
	
	/**
	 * アメブロユーザーデータPreference取得.
	 * @param context
	 */
	public static void setMelvozaUserDataContext(Context context) {
		// Only binds the preference file; getMelvozaUserDataPreference returns "" for every key
		// until this or another setter has run.
		prefMelvozaUserData = context.getSharedPreferences(PREF_NAME, PREF_MODE);
	}
	
	/**
	 * アメブロユーザーデータ情報Preference保存.<br />
	 * ※ログイン済みであれば使用可能（Amebame参照）
	 * @param context
	 */
	public static void setMelvozaUserDataPreference(Context context) {
		// Binding here lets the save work even if setMelvozaUserDataContext was never called.
		prefMelvozaUserData = context.getSharedPreferences(PREF_NAME, PREF_MODE);
		if (prefMelvozaUserData != null) {
			Editor edit = prefMelvozaUserData.edit();
			edit.putString(PREF_KEY_ID, id);
			edit.putString(PREF_KEY_NAME, name);
			// The login flag is stored as the string "true" or "false", so readers get it back as
			// a string through getMelvozaUserDataPreference.
			edit.putString(PREF_KEY_ISLOGIN, String.valueOf(isLogin));
			// commit writes synchronously, so the values are on disk when the method returns.
			edit.commit();
		}
	}
	
	/**
	 * アメブロユーザーデータ情報Preference取得.<br />
	 * ※ログイン済みであれば使用可能
	 * @param key
	 * @return
	 */
	public static String getMelvozaUserDataPreference(final String key) {
		String value = "";
		// An unbound file, an empty key, or a key that was never saved all give an empty string.
		if (prefMelvozaUserData != null && !TextUtils.isEmpty(key)) {
			value = prefMelvozaUserData.getString(key, "");
		}
		return value;
	}
	
	/**
	 * アメブロユーザーデータ情報Preference削除(ログアウト）.
	 * @param context
	 */
	public static void setLogout(Context context) {
		prefMelvozaUserData = context.getSharedPreferences(PREF_NAME, PREF_MODE);
		if (prefMelvozaUserData != null) {
			Editor edit = prefMelvozaUserData.edit();
			// プリファレンスからのID削除のみ実施
			edit.remove(PREF_KEY_NAME);
			edit.remove(PREF_KEY_ID);
			edit.remove(PREF_KEY_ISLOGIN);
			edit.commit();
			//メモリ上のユーザーデータも削除
			isLogin = false;
			id = "";
			name = "";
		}
	}
	
}
