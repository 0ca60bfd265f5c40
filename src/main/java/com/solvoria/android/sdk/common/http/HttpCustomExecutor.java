/*
 * Lets a subclass supply its own convert() for response bodies; the null converter passed up is
 * never consulted because convertResponseEntity is overridden.
 */
package com.solvoria.android.sdk.common.http;

public abstract class HttpCustomExecutor<T> extends HttpExecutor<T> {

	public HttpCustomExecutor(HttpRequester httpRequester) {
		super(httpRequester, null);
	}

	@Override
	protected T convertResponseEntity(String body, Class<T> clazz) throws HttpResponseConvertException {
		return convert(body, clazz);
	}

	abstract public T convert(String body, Class<T> clazz);

}
