/*
 * Turns string parameters into a UTF-8 URL-encoded form body. The files argument exists only to
 * satisfy the serializer interface and is never read.
 */
package com.solvoria.android.sdk.common.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * パラメータを application/x-www-form-urlencoded の HttpEntity にする(ファイルは扱わない).
 */
public class NameValuePairSerializer implements RpcSerializer {

	@Override
	public String getContentType() {
		return "application/x-www-form-urlencoded; charset=utf-8";
	}

	@Override
	public HttpEntity getEntity(Map<String, String> params, Map<String, File> files) throws HttpRequestException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// A null map yields an empty form body rather than an error.
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		try {
			return new UrlEncodedFormEntity(pairs, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// The platform is required to support UTF-8, so this path is not expected. It is
			// rewrapped as the request exception that the interface declares.
			throw new HttpRequestException(e);
		}
	}
}
