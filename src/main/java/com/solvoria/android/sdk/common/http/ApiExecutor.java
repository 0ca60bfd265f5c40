/*
 * Pairs a response type with a configured HttpExecutor. Each static factory builds an
 * HttpRequester from the given builder, wraps it with the response converter and picks the HTTP
 * verb before the instance is returned. The caller then runs it through executeSync or
 * executeAsync, both of which pass the stored class on so the converter knows the target type. The
 * JSON variants differ from their plain counterparts only in installing a JsonSerializer on the
 * builder first.
 */
package com.solvoria.android.sdk.common.http;

import com.solvoria.android.sdk.common.http.json.JsonSerializer;

/**
 * API 全般のラッパー。
 *
 */
public final class ApiExecutor<T> {

	// for get
	public static <T> ApiExecutor<T> get(Class<T> clazz, HttpRequester.Builder httpRequestBuilder, HttpResponseConverter httpResponseConverter) {
		return new ApiExecutor<T>(clazz, (new HttpExecutor<T>(httpRequestBuilder.create(), httpResponseConverter)).get());
	}

	// for post
	public static <T> ApiExecutor<T> post(Class<T> clazz, HttpRequester.Builder httpRequestBuilder, HttpResponseConverter httpResponseConverter) {
		return new ApiExecutor<T>(clazz, (new HttpExecutor<T>(httpRequestBuilder.create(), httpResponseConverter)).post());
	}

	// for post json
	public static <T> ApiExecutor<T> postJson(Class<T> clazz, HttpRequester.Builder httpRequestBuilder, HttpResponseConverter httpResponseConverter) {
		// The serializer is set on the builder before create(), so the requester built here sends
		// its body through JsonSerializer; setting it after create() would not reach this
		// requester.
		return new ApiExecutor<T>(clazz, (new HttpExecutor<T>(httpRequestBuilder.setRpcSerializer(new JsonSerializer()).create(), httpResponseConverter)).post());
	}

	// for put
	public static <T> ApiExecutor<T> put(Class<T> clazz, HttpRequester.Builder httpRequestBuilder, HttpResponseConverter httpResponseConverter) {
		return new ApiExecutor<T>(clazz, (new HttpExecutor<T>(httpRequestBuilder.create(), httpResponseConverter)).put());
	}

	// for put json
	public static <T> ApiExecutor<T> putJson(Class<T> clazz, HttpRequester.Builder httpRequestBuilder, HttpResponseConverter httpResponseConverter) {
		return new ApiExecutor<T>(clazz, (new HttpExecutor<T>(httpRequestBuilder.setRpcSerializer(new JsonSerializer()).create(), httpResponseConverter)).put());
	}

	// for delete
	public static <T> ApiExecutor<T> delete(Class<T> clazz, HttpRequester.Builder httpRequestBuilder, HttpResponseConverter httpResponseConverter) {
		return new ApiExecutor<T>(clazz, (new HttpExecutor<T>(httpRequestBuilder.create(), httpResponseConverter)).delete());
	}

	// for multipartpost
	public static <T> ApiExecutor<T> multipartpost(Class<T> clazz, HttpRequester.Builder httpRequestBuilder, HttpResponseConverter httpResponseConverter) {
		return new ApiExecutor<T>(clazz, (new HttpExecutor<T>(httpRequestBuilder.create(), httpResponseConverter)).multipartpost());
	}
	/**
	 * Target type handed to the converter on every execution.
	 */
	private final Class<T> mClazz;
	/**
	 * The factory has already selected its verb, so the executor's IllegalArgumentException for an
	 * unset verb cannot arise through this class.
	 */
	private final HttpExecutor<T> mHttpExecutor;

	private ApiExecutor(Class<T> clazz, HttpExecutor<T> httpExecutor) {
		mClazz = clazz;
		mHttpExecutor = httpExecutor;
	}

	/**
	 * 非同期で API を実行する。
	 * 
	 * @param callback
	 * @return
	 */
	public HttpExecutor<T> executeAsync(AsyncResponseListener<T> callback) {
		// Returns the underlying HttpExecutor, whose task has already been started; the result
		// arrives later through the callback.
		return mHttpExecutor.executeAsync(mClazz, callback);
	}

	/**
	 * 同期で API を実行する。
	 * 
	 * @return
	 */
	public T executeSync() throws HttpRequestException {
		// Blocks the calling thread; statuses of 300 and above and conversion failures both arrive
		// as HttpRequestException.
		return mHttpExecutor.executeSync(mClazz);
	}
}
