/*
 * Shared helpers for purchase HTTP calls: one JSON parser for the whole process, plus a request
 * builder preset with the client's user agent, gzip preference and OAuth authorization header.
 */
package com.solvoria.android.sdk.purchase;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.Config;
import com.solvoria.android.sdk.common.HttpHeader;
import com.solvoria.android.sdk.common.http.HttpRequester;
import com.solvoria.android.sdk.common.http.json.JsonParser;
import com.solvoria.android.sdk.common.http.json.JsonicParser;

/***
 * 課金リクエスト
 * 
 */
class PurchaseRequest {

	/**
	 * JsonParser
	 */
	private static final JsonParser sJsonParser = new JsonicParser(Config.IS_DEBUG);

	/**
	 * JsonParserを取得します。
	 * 
	 * @return JsonParser
	 */
	static JsonParser getJsonParser() {
	    return sJsonParser;
    }

	/**
	 * 認証用リクエストを作成します。
	 * 
	 * @param url
	 *            URL
	 * @return Builder
	 */
	static HttpRequester.Builder authorizedRequest(String url) {

		// Accept-Encoding is passed null when gzip is off; the builder is returned unbuilt so
		// callers can add the rest.
		return new HttpRequester.Builder(url)
				.header("User-Agent", HttpHeader.getValueUserAgent())
				.header("Accept-Encoding", HttpHeader.isAcceptGzip() ? HttpHeader.getValueAcceptGzip() : null)
				.header("Authorization", HttpHeader.getValueAuthorize(Solvoria.oAuth()));
	}
}
