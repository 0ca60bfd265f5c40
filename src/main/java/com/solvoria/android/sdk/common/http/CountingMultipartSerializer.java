/*
 * Turns request parameters and files into one multipart HttpEntity for upload. String entries
 * become text/plain UTF-8 parts, and each file that exists becomes a file part. A null or empty
 * map simply contributes no parts, so passing null for both yields an entity with no parts. Debug
 * logging follows the HttpRequester flag.
 */
package com.solvoria.android.sdk.common.http;

import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Multipart 形式で rpc を行う
 * 
 *
 */
public class CountingMultipartSerializer implements RpcSerializer {

	private static final boolean DEBUG = HttpRequester.DEBUG;
	private static final String TAG = CountingMultipartSerializer.class.getSimpleName();

	/**
	 * MIME type given to every file part built by getEntity; it is package-private and defaults to
	 * null.
	 */
	String fileContentType;

	@Override
	public String getContentType() {
		return "application/octet-stream";
	}

	@Override
	public HttpEntity getEntity(Map<String, String> params, Map<String, File> files) throws HttpRequestException {
		final MultipartEntity result = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

		//////////////////////////////////
		// prepare the string parameter //
		/////////////////////////////////
		if (params != null && !params.isEmpty()) {
			for (final Map.Entry<String, String> param : params.entrySet()) {
				if (DEBUG) {
					Log.d(TAG, "createCountingMultipartEntity param " + param.getKey() + " = " + param.getValue());

				}

				try {
					// The checked UnsupportedEncodingException is rethrown as
					// HttpRequestException, so callers handle a single exception type; one bad
					// entry aborts the whole entity.
					result.addPart(param.getKey(), new StringBody(param.getValue(), "text/plain", Charset.forName("UTF-8")));
				} catch (final UnsupportedEncodingException e) {
					throw new HttpRequestException(e);
				}
			}
		}

		////////////////////////////
		// prepare the file param //
		///////////////////////////
		if (files != null && !files.isEmpty()) {
			for (final Map.Entry<String, File> fileParam : files.entrySet()) {
				final File file = fileParam.getValue();
				// A null or nonexistent file is dropped without error, so the request goes out
				// without that field instead of failing.
				if (file == null || !file.exists()) {
					// skip files that are missing
					continue;
				}
				if (DEBUG) {
					Log.d(TAG, "createCountingMultipartEntity file param " + fileParam.getKey());
				}

				if (fileParam.getValue() != null) {
					result.addPart(fileParam.getKey(), new FileBody(file, fileContentType, "UTF-8"));
				}
			}
		}

		if (DEBUG) {
			Log.d(TAG, "createCountingMultipartEntity success. content type = " + result.getContentType() + " content length = "
					+ result.getContentLength());
		}
		return result;
	}

}
