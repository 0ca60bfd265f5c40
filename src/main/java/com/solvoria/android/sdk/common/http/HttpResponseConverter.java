package com.solvoria.android.sdk.common.http;

/**
 * レスポンスの文字列を Java オブジェクトに変換する.
 */
public interface HttpResponseConverter {

	<T> T convert(String body, Class<T> type) throws HttpResponseConvertException;
}
