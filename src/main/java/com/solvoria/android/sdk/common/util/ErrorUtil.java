package com.solvoria.android.sdk.common.util;

import android.text.TextUtils;

import com.solvoria.android.sdk.common.dto.ErrorObject;
import com.solvoria.android.sdk.common.http.HttpRequestException;

public class ErrorUtil {

	/**
	 * Returns null when the exception is null, its body is empty, or the body is not valid JSON.
	 */
	public static ErrorObject parseErrorObject(HttpRequestException e) {
		ErrorObject error = null;
		if (e != null) {
			final String errString = e.getHttpEntity();
			if (!TextUtils.isEmpty(errString)) {
				error = JsonUtil.fromJson(errString, ErrorObject.class);
			}
		}
		return error;
	}
}
