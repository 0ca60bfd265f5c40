/*
 * Entry point that hands out the per-resource API objects, each holding this Graph. It gives them
 * a shared JSON parser and a request builder pre-filled with user agent, gzip and authorization
 * headers.
 */
package com.solvoria.android.sdk.graph;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.Config;
import com.solvoria.android.sdk.common.HttpHeader;
import com.solvoria.android.sdk.common.http.HttpRequester;
import com.solvoria.android.sdk.common.http.json.JsonParser;
import com.solvoria.android.sdk.common.http.json.JsonicParser;

public class Graph {

	/**
	 * One static parser, built with Config's debug flag, is shared by every Graph instance and
	 * every API object.
	 */
	private static final JsonParser sJsonParser = new JsonicParser(Config.IS_DEBUG);

	private Graph() {}

	public static Graph api() {
		return new Graph();
	}

	public UserApi user() {
		return new UserApi(this);
	}

	public AlbumApi album() {
		return new AlbumApi(this);
	}

	public PhotoApi photo() {
		return new PhotoApi(this);
	}

	public PictureApi picture() {
		return new PictureApi(this);
	}

	public LikeApi like() {
		return new LikeApi(this);
	}

	/* package */ JsonParser getJsonParser() {
		return sJsonParser;
	}

	/* package */ HttpRequester.Builder authorizedRequest(String url) {

		// The Authorization value is computed from Solvoria.oAuth() each time a builder is made,
		// and the Accept-Encoding value is null when gzip is turned off.
		return new HttpRequester.Builder(url)
				.header("User-Agent", HttpHeader.getValueUserAgent())
				.header("Accept-Encoding", HttpHeader.isAcceptGzip() ? HttpHeader.getValueAcceptGzip() : null)
				.header("Authorization", HttpHeader.getValueAuthorize(Solvoria.oAuth()));
	}
}
