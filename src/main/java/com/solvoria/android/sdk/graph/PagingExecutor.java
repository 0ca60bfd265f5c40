/*
 * Holds a request builder, a target class and an HTTP method code, so paging parameters can be
 * added before the request is built and run. limit and offset write into the held builder and
 * return this for chaining. Only executeAsync or executeSync turn the builder into a requester,
 * and the method code picks which HttpExecutor verb sends it. The only factory, get, fixes the
 * method to GET.
 */
package com.solvoria.android.sdk.graph;

import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpExecutor;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.HttpRequester;
import com.solvoria.android.sdk.common.http.json.JsonParser;

public class PagingExecutor<T> {

	protected static final int GET = 1;
	protected static final int POST = 2;
	protected static final int PUT = 3;
	protected static final int DELETE = 4;
	protected static final int MULTIPART = 5;

	private Class<T> mClazz;
	private HttpRequester.Builder mBuilder;
	/**
	 * Zero matches no case, so an executor left with this value makes both execute methods throw a
	 * RuntimeException.
	 */
	private int mMethod = 0;
	private JsonParser mJsonParser;

	/* package */ static <T> PagingExecutor<T> get(Class<T> clazz, HttpRequester.Builder builder, JsonParser jsonParser) {
		return new PagingExecutor<T>(clazz, builder, PagingExecutor.GET, jsonParser);
	}

	private PagingExecutor(Class<T> clazz, HttpRequester.Builder builder, int method, JsonParser jsonParser) {
		mClazz = clazz;
		mBuilder = builder;
		mMethod = method;
		mJsonParser = jsonParser;
	}

	public PagingExecutor<T> limit(int limit) {

		// The integer is sent as decimal text, so limit(20) adds limit=20; the builder is changed
		// in place, so the value applies to every later execute on this instance.
		mBuilder.parameter("limit", String.valueOf(limit));
		return this;
	}

	public PagingExecutor<T> offset(int offset) {

		mBuilder.parameter("offset", String.valueOf(offset));
		return this;
	}

	public HttpExecutor<T> executeAsync(AsyncResponseListener<T> listener) {

		// A fresh requester is created from the builder on each call, so the same instance can be
		// run again after changing offset, for example to fetch the next page.
		HttpRequester request = mBuilder.create();

		HttpExecutor<T> executor;
		switch(mMethod) {
			case GET:
				executor = new HttpExecutor<T>(request, mJsonParser).get().executeAsync(mClazz, listener);
				break;
			case POST:
				executor = new HttpExecutor<T>(request, mJsonParser).post().executeAsync(mClazz, listener);
				break;
			case PUT:
				executor = new HttpExecutor<T>(request, mJsonParser).put().executeAsync(mClazz, listener);
				break;
			case DELETE:
				executor = new HttpExecutor<T>(request, mJsonParser).delete().executeAsync(mClazz, listener);
				break;
			case MULTIPART:
				executor = new HttpExecutor<T>(request, mJsonParser).multipartpost().executeAsync(mClazz, listener);
				break;
			default:
				throw new RuntimeException("PagingExecutor defined no method...");
		}

		return executor;
	}

	public T executeSync() throws HttpRequestException {

		HttpRequester request = mBuilder.create();

		T response;
		switch(mMethod) {
			case GET:
				// Same dispatch as executeAsync, but blocking: the parsed T is returned and any
				// HttpRequestException propagates.
				response = new HttpExecutor<T>(request, mJsonParser).get().executeSync(mClazz);
				break;
			case POST:
				response = new HttpExecutor<T>(request, mJsonParser).post().executeSync(mClazz);
				break;
			case PUT:
				response = new HttpExecutor<T>(request, mJsonParser).put().executeSync(mClazz);
				break;
			case DELETE:
				response = new HttpExecutor<T>(request, mJsonParser).delete().executeSync(mClazz);
				break;
			case MULTIPART:
				response = new HttpExecutor<T>(request, mJsonParser).multipartpost().executeSync(mClazz);
				break;
			default:
				throw new RuntimeException("PagingExecutor defined no method...");
		}

		return response;
	}
}
