/*
 * Keeps the user ID, birthday, gender and locale last passed to GpNotiApi.setUserTag in a private
 * SharedPreferences file, so registDevice can restore the user ID on a later launch.
 */
package jp.melvoza.game.common.foundation.gpnoti;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * GPN用のユーザー情報をSharedPreferencesに保持するクラス。
 */
public class GpNotiUserPreference {
	private static final String PREF_NAME = "jp.melvoza.game.common.foundation.gpnoti.GpNotiApi.user-preferences";
	private static final int PREF_MODE = Context.MODE_PRIVATE;
	/**
	 * Static, so every instance shares the file from the latest initSharedPreferences; while it is
	 * null, saves do nothing and reads return "".
	 */
	private static SharedPreferences prefUserData;
	
	public static final String PREF_KEY_ASUSERID= "asUserId";
	public static final String PREF_KEY_BIRTHDAY = "birthday";
	public static final String PREF_KEY_GENDER = "gender";
	public static final String PREF_KEY_LOCALE = "locale";
	
	protected void initSharedPreferences(Context context) {
		prefUserData = context.getSharedPreferences(PREF_NAME, PREF_MODE);
	}
	
	protected void saveUserPreference(
			final String asUserId, final String birthday, final String gender, final String locale) {
		if(prefUserData != null) {
			SharedPreferences.Editor editor = prefUserData.edit();
			editor.putString(PREF_KEY_ASUSERID, asUserId);
			editor.putString(PREF_KEY_BIRTHDAY, birthday);
			editor.putString(PREF_KEY_GENDER, gender);
			editor.putString(PREF_KEY_LOCALE, locale);
			// All four values are committed together and synchronously.
			editor.commit();
		}
	}
	
	protected String getUserPreference(final String prefKey) {
		// A key that was never saved reads as "".
		return prefUserData == null ? "" : prefUserData.getString(prefKey, "");
	}
}
