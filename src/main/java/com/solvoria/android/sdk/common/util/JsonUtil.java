package com.solvoria.android.sdk.common.util;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

public class JsonUtil {
	private static final String LOG_TAG = JsonUtil.class.getSimpleName();

	private JsonUtil() {

	}

	/**
	 * Returns null for a null object or when encoding fails; failures are only logged.
	 */
	public static String toJson(Object obj) {
		String jsonStr = null;
		if (obj != null) {
			try {
				jsonStr = JSON.encode(obj);
			} catch (JSONException e) {
				AmLog.d(LOG_TAG, "encode failure.", e);
			}
		}
		return jsonStr;
	}

	/**
	 * Returns null when either argument is null or the JSON cannot be decoded.
	 */
	public static <T> T fromJson(String jsonStr, Class<T> clazz) {
		T obj = null;
		if (jsonStr != null && clazz != null) {
			try {
				obj = JSON.decode(jsonStr, clazz);
			} catch (JSONException e) {
				AmLog.d(LOG_TAG, "decode failure. ", e);
			}
		}
		return obj;
	}
}
