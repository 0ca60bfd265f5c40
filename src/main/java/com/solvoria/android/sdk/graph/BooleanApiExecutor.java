/*
 * Adapts a request builder into an executor whose reply body is read as a Boolean, with one static
 * factory per HTTP verb. Every factory creates an anonymous HttpCustomExecutor with the same
 * convert, fixes the verb by calling get, post, put or delete on it, and stores the result.
 * executeAsync and executeSync then run that stored executor with Boolean.class. The JSON variants
 * differ only by installing a JsonSerializer on the builder before create.
 */
package com.solvoria.android.sdk.graph;

import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpCustomExecutor;
import com.solvoria.android.sdk.common.http.HttpExecutor;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.HttpRequester;
import com.solvoria.android.sdk.common.http.json.JsonSerializer;

public class BooleanApiExecutor {

	private HttpExecutor<Boolean> mHttpExecutor;

	/* package */ static BooleanApiExecutor get(HttpRequester.Builder builder) {

		return new BooleanApiExecutor(new HttpCustomExecutor<Boolean>(builder.create()) {

			@Override
			public Boolean convert(String response, Class<Boolean> clazz) {
				// Boolean.valueOf ignores case and gives true only for the text "true", so "TRUE"
				// gives true while "ok", "1" or a null body all give false rather than an error.
				return Boolean.valueOf(response);
			}

		}.get());
	}

	/* package */ static BooleanApiExecutor post(HttpRequester.Builder builder) {

		return new BooleanApiExecutor(new HttpCustomExecutor<Boolean>(builder.create()) {

			@Override
			public Boolean convert(String response, Class<Boolean> clazz) {
				return Boolean.valueOf(response);
			}

		}.post());
	}

	/* package */ static BooleanApiExecutor postJson(HttpRequester.Builder builder) {

		// The serializer is installed on the builder before create, so the requester built from it
		// sends the parameters through the JsonSerializer.
		return new BooleanApiExecutor(new HttpCustomExecutor<Boolean>(builder.setRpcSerializer(new JsonSerializer()).create()) {

			@Override
			public Boolean convert(String response, Class<Boolean> clazz) {
				return Boolean.valueOf(response);
			}

		}.post());
	}

	/* package */ static BooleanApiExecutor put(HttpRequester.Builder builder) {

		return new BooleanApiExecutor(new HttpCustomExecutor<Boolean>(builder.create()) {

			@Override
			public Boolean convert(String response, Class<Boolean> clazz) {
				return Boolean.valueOf(response);
			}

		}.put());
	}

	/* package */ static BooleanApiExecutor putJson(HttpRequester.Builder builder) {

		// Same as put but with a JSON body; the JSON serializer refuses an empty parameter map.
		return new BooleanApiExecutor(new HttpCustomExecutor<Boolean>(builder.setRpcSerializer(new JsonSerializer()).create()) {

			@Override
			public Boolean convert(String response, Class<Boolean> clazz) {
				return Boolean.valueOf(response);
			}

		}.put());
	}

	/* package */ static BooleanApiExecutor delete(HttpRequester.Builder builder) {

		return new BooleanApiExecutor(new HttpCustomExecutor<Boolean>(builder.create()) {

			@Override
			public Boolean convert(String response, Class<Boolean> clazz) {
				return Boolean.valueOf(response);
			}

		}.delete());
	}

	private BooleanApiExecutor(HttpExecutor<Boolean> httpExecutor) {
		mHttpExecutor = httpExecutor;
	}

	public HttpExecutor<Boolean> executeAsync(AsyncResponseListener<Boolean> listener) {

		// Boolean.class is passed explicitly because the generic type of the executor is erased at
		// run time.
		return mHttpExecutor.executeAsync(Boolean.class, listener);
	}

	public Boolean executeSync() throws HttpRequestException {
		return mHttpExecutor.executeSync(Boolean.class);
	}
}
