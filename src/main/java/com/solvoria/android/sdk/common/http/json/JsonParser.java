package com.solvoria.android.sdk.common.http.json;

import com.solvoria.android.sdk.common.http.HttpResponseConvertException;
import com.solvoria.android.sdk.common.http.HttpResponseConverter;

/**
 * JSONのJavaオブジェクトの変換するベースクラス.<br>
 * 各JSONライブラリに合わせてこのクラスを実装することが可能です.
 */
public abstract class JsonParser implements HttpResponseConverter {

	/**
	 * JSON文字列からJavaオブジェクトに変換するメソッド
	 * 
	 * @param json
	 *            JSON文字列
	 * @param type
	 *            変換するJavaオブジェクトクラスの型
	 * @return 変換後のJavaオブジェクト
	 * @throws HttpResponseConvertException
	 *             変換に失敗した場合
	 */
	@Override
	public <T> T convert(String json, Class<T> type) throws HttpResponseConvertException {
		// toObject's result is returned unchanged, so a null from the subclass passes through to
		// the caller.
		T result = null;
		try {
			// Only JsonConvertException is wrapped; any unchecked exception from toObject reaches
			// the caller as is.
			result = toObject(json, type);
		} catch (JsonConvertException e) {
			// The cause is kept so callers of the HttpResponseConverter interface see one checked
			// type but can still reach the parser's error.
			throw new HttpResponseConvertException(e);
		}

		return result;
	}

	/**
	 * JavaオブジェクトからJSON文字列に変換するメソッド
	 * 
	 * @param javaObject
	 *            JavaObjectクラスのインスタンス
	 * @return JSON文字列
	 * @throws JsonConvertException
	 *             変換に失敗した場合
	 */
	public abstract String toJson(Object javaObject) throws JsonConvertException;

	/**
	 * JSON文字列からJavaオブジェクトに変換するメソッド
	 * 
	 * @param json
	 *            JSON文字列
	 * @param type
	 *            変換するJavaオブジェクトクラスの型
	 * @return 変換後のJavaオブジェクト
	 * @throws JsonConvertException
	 *             変換に失敗した場合
	 */
	public abstract <T> T toObject(String json, Class<T> type) throws JsonConvertException;
}
