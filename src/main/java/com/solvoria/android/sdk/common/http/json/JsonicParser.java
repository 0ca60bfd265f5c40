/*
 * Converts between Java objects and JSON with the JSONIC library and rewraps its exceptions as the
 * checked conversion exception. With debug on, each decode first logs the target type and the raw
 * input.
 */
package com.solvoria.android.sdk.common.http.json;

import android.util.Log;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

/**
 * JSONIC を使う JsonParser.
 */
public class JsonicParser extends JsonParser {

	private static final String TAG = JsonicParser.class.getSimpleName();

	private final boolean debug;

	public JsonicParser() {
		this(false);
	}

	public JsonicParser(boolean debug) {
		this.debug = debug;
	}

	@Override
	public String toJson(Object javaObject) throws JsonConvertException {
		try {
			return JSON.encode(javaObject);
		} catch (JSONException e) {
			throw new JsonConvertException(e);
		}
	}

	@Override
	public <T> T toObject(String json, Class<T> type) throws JsonConvertException {
		// Logging happens before decoding, so an input that fails to parse still shows up in the
		// log.
		if (debug) {
			Log.d(TAG, "toObject " + type.getName() + " : " + json);
		}
		try {
			return JSON.decode(json, type);
		} catch (JSONException e) {
			throw new JsonConvertException(e);
		}
	}
}
