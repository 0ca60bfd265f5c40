/*
 * Wraps a plain GET executor so the raw HTTP response is turned into an Android Bitmap, for both
 * blocking and callback use.
 */
package com.solvoria.android.sdk.graph;

import android.graphics.Bitmap;

import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpExecutor;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.HttpRequester;
import com.solvoria.android.sdk.common.http.PlainHttpExecutor;
import com.solvoria.android.sdk.common.http.Response;

public class BitmapApiExecutor {

	private PlainHttpExecutor mHttpExecutor;

	static BitmapApiExecutor get(HttpRequester.Builder builder) {

		// The HTTP method is fixed as GET when the executor is built; executeAsync and executeSync
		// only run it.
		return new BitmapApiExecutor(new PlainHttpExecutor(builder.create()).get());
	}

	private BitmapApiExecutor(PlainHttpExecutor httpExecutor) {
		mHttpExecutor = httpExecutor;
	}

	public HttpExecutor<?> executeAsync(final AsyncResponseListener<Bitmap> listener) {

		return mHttpExecutor.executeAsync(new AsyncResponseListener<Response>() {
			@Override
			public void onSuccess(Response data) {

				// A null response reaches the listener as a null bitmap, not as a failure.
				Bitmap bitmap = null;
				if(data != null) {
					bitmap = data.getBitmapEntity();
				}

				listener.onSuccess(bitmap);
			}

			@Override
			public void onFailure(HttpRequestException e) {

				listener.onFailure(e);
			}
		});
	}

	public Bitmap executeSync() throws HttpRequestException {

		// As on the async path, a null response yields null instead of an exception, while an
		// HttpRequestException from the transport propagates to the caller.
		Response response = mHttpExecutor.executeSync();
		if(response != null) {
			return response.getBitmapEntity();
		} else {
			return null;
		}
	}
}
