/*
 * Runs one HTTP request through an HttpRequester and turns the response into a T. A verb setter
 * (get, post, put, delete or multipartpost) must be called first to store the verb in mMethod.
 * executeSync then performs the request on the calling thread, while executeAsync starts a
 * matching AsyncTask whose result reaches an AsyncResponseListener. Both paths share
 * parseResponse, which rejects statuses of 300 and above and hands the body to
 * convertResponseEntity. Conversion errors are rewrapped as HttpRequestException, so callers see
 * one checked exception type.
 */
package com.solvoria.android.sdk.common.http;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.RejectedExecutionException;

/**
 * promise を使わない Async method
 * 
 *
 */
public class HttpExecutor<T> {

	/**
	 * Verb codes run GET=1, POST=2, PUT=3, DELETE=4, MULTIPART=5; mMethod starts at 0, which
	 * matches none and so triggers the "call get() ..." error.
	 */
	protected static final int GET = 1;
	protected static final int POST = GET + 1;
	protected static final int PUT = POST + 1;
	protected static final int DELETE = POST + 2;
	protected static final int MULTIPART = POST + 3;
	/**
	 * Statuses below this count as success: a 204 is converted, while a 302 or 404 is thrown.
	 */
	protected static final int STATUS_CODE_OK_LIMIT = 300;

	// MEMO Build.VERSION.SDK_INT は API8と互換あるのでOK
	protected static final int sSdkVersion = Build.VERSION.SDK_INT;

	protected final HttpRequester mHttpRequester;
	protected final HttpResponseConverter mHttpResponseConverter;
	/**
	 * Holds the most recently started task; each executeAsync replaces it.
	 */
	protected AsyncTask<Void, Integer, T> mAsyncTask;
	/**
	 * Overwritten by each verb setter, so the last one called before execution wins.
	 */
	protected int mMethod;

	public HttpExecutor(HttpRequester httpRequester, HttpResponseConverter httpResponseConverter) {
		mHttpRequester = httpRequester;
		mHttpResponseConverter = httpResponseConverter;
	}

	/**
	 * Throws before conversion on a failed status, attaching the status code and raw body so
	 * callers can inspect the server's error text. Example: a 500 with body "err" becomes an
	 * exception whose getHttpStatusCode is 500 and getHttpEntity is "err".
	 */
	protected T parseResponse(Response response, Class<T> clazz) throws HttpResponseConvertException, HttpRequestException {
		// 1. convert the response which is pure string.
		final int statusCode = response.getStatusCode();
		if (statusCode >= STATUS_CODE_OK_LIMIT) {
			throw new HttpRequestException().addHttpStatusCode(statusCode).addHttpEntity(response.getStringEntity());
		}

		final T result = convertResponseEntity(response.getStringEntity(), clazz);
		return result;
	}

	/**
	 * Response の body を変換する。 converter が無い場合は body をそのまま返す。
	 * 
	 * @param body
	 * @return
	 */
	protected T convertResponseEntity(String body, Class<T> clazz) throws HttpResponseConvertException {
		// With no converter, the raw body string is returned through an unchecked cast, so T
		// should be String in that case.
		return mHttpResponseConverter != null ? mHttpResponseConverter.convert(body, clazz) : (T) body;
	}

	/**
	 * Verb setters return this so a factory can chain construction and verb choice in one
	 * expression.
	 */
	public HttpExecutor<T> get() {
		mMethod = GET;
		return this;
	}

	public HttpExecutor<T> post() {
		mMethod = POST;
		return this;
	}

	public HttpExecutor<T> put() {
		mMethod = PUT;
		return this;
	}

	public HttpExecutor<T> delete() {
		mMethod = DELETE;
		return this;
	}

	public HttpExecutor<T> multipartpost() {
		mMethod = MULTIPART;
		return this;
	}

	/**
	 * Dispatches on mMethod to the matching requester call. HttpRequestException from the
	 * requester or from a bad status passes straight through; only conversion failures are wrapped
	 * here.
	 */
	public T executeSync(Class<T> clazz) throws HttpRequestException {
		try {
			switch (mMethod) {
			case GET:
				return parseResponse(mHttpRequester.get(), clazz);
			case POST:
				return parseResponse(mHttpRequester.post(), clazz);
			case PUT:
				return parseResponse(mHttpRequester.put(), clazz);
			case DELETE:
				return parseResponse(mHttpRequester.delete(), clazz);
			case MULTIPART:
				return parseResponse(mHttpRequester.multipartpost(), clazz);
			default:
				// IllegalArgumentException is unchecked, so it escapes both this method and the
				// catch below.
				throw new IllegalArgumentException("call get() or post() or put() or delete() or multipartpost() before this method.");
			}
		} catch (HttpResponseConvertException e) {
			throw new HttpRequestException(e);
		}
	}

	/**
	 * The lint annotations cover executeOnExecutor and THREAD_POOL_EXECUTOR, which exist only from
	 * Honeycomb onward; the version check below guards that call.
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	public HttpExecutor<T> executeAsync(Class<T> clazz, AsyncResponseListener<T> callback) {
		switch (mMethod) {
		case GET:
			mAsyncTask = new getTask(mHttpRequester, clazz, callback);
			break;
		case POST:
			mAsyncTask = new postTask(mHttpRequester, clazz, callback);
			break;
		case PUT:
			mAsyncTask = new putTask(mHttpRequester, clazz, callback);
			break;
		case DELETE:
			mAsyncTask = new deleteTask(mHttpRequester, clazz, callback);
			break;
		case MULTIPART:
			mAsyncTask = new multipartpostTask(mHttpRequester, clazz, callback);
			break;
		default:
			throw new IllegalArgumentException("call get() or post() or put() or delete() or multipartpost() before this method.");
		}

		try {
			// From Honeycomb on, execute() runs tasks one at a time, so executeOnExecutor with the
			// shared thread pool lets several requests proceed in parallel.
			if (sSdkVersion < Build.VERSION_CODES.HONEYCOMB) {
				mAsyncTask = mAsyncTask.execute();
			} else {
				mAsyncTask = mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} catch (final RejectedExecutionException e) {
			// A saturated pool throws RejectedExecutionException; it is reported through onFailure
			// on the calling thread, and mAsyncTask keeps the unstarted task.
			callback.onFailure(new HttpRequestException(e));
		}
		return this;
	}

	/**
	 * The five task classes differ only in the requester method they call. doInBackground runs off
	 * the main thread, and onPostExecute delivers the outcome on the main thread.
	 */
	private class getTask extends AsyncTask<Void, Integer, T> {

		private final HttpRequester httpRequester;
		private final Class<T> clazz;
		private final AsyncResponseListener<T> listener;
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask's hand-off between these
		 * two steps makes the value visible across threads.
		 */
		private HttpRequestException exception = null;

		public getTask(HttpRequester httpRequester, Class<T> clazz, AsyncResponseListener<T> listener) {
			this.httpRequester = httpRequester;
			this.clazz = clazz;
			this.listener = listener;
		}

		@Override
		protected T doInBackground(Void... params) {
			try {
				return parseResponse(httpRequester.get(), clazz);
			} catch (final HttpRequestException e) {
				exception = e;
			} catch (final HttpResponseConvertException e) {
				exception = new HttpRequestException(e);
			}
			// Reached only after a failure. onPostExecute decides by exception rather than by this
			// null, so a converter that returns null still reports success with null.
			return null;
		}

		@Override
		protected void onPostExecute(T result) {
			// A null listener drops the outcome silently, making the request fire-and-forget.
			if (listener != null) {
				if (exception == null) {
					listener.onSuccess(result);
				} else {
					listener.onFailure(exception);
				}
			}
		}
	}

	/**
	 * Same pattern as getTask, calling post().
	 */
	private class postTask extends AsyncTask<Void, Integer, T> {

		private final HttpRequester httpRequester;
		private final Class<T> clazz;
		private final AsyncResponseListener<T> listener;
		private HttpRequestException exception = null;

		public postTask(HttpRequester httpRequester, Class<T> clazz, AsyncResponseListener<T> listener) {
			this.httpRequester = httpRequester;
			this.clazz = clazz;
			this.listener = listener;
		}

		@Override
		protected T doInBackground(Void... params) {
			try {
				return parseResponse(httpRequester.post(), clazz);
			} catch (final HttpRequestException e) {
				exception = e;
			} catch (final HttpResponseConvertException e) {
				exception = new HttpRequestException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(T result) {
			if (listener != null) {
				if (exception == null) {
					listener.onSuccess(result);
				} else {
					listener.onFailure(exception);
				}
			}
		}
	}

	/**
	 * Same pattern as getTask, calling put().
	 */
	private class putTask extends AsyncTask<Void, Integer, T> {

		private final HttpRequester httpRequester;
		private final Class<T> clazz;
		private final AsyncResponseListener<T> listener;
		private HttpRequestException exception = null;

		public putTask(HttpRequester httpRequester, Class<T> clazz, AsyncResponseListener<T> listener) {
			this.httpRequester = httpRequester;
			this.clazz = clazz;
			this.listener = listener;
		}

		@Override
		protected T doInBackground(Void... params) {
			try {
				return parseResponse(httpRequester.put(), clazz);
			} catch (final HttpRequestException e) {
				exception = e;
			} catch (final HttpResponseConvertException e) {
				exception = new HttpRequestException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(T result) {
			if (listener != null) {
				if (exception == null) {
					listener.onSuccess(result);
				} else {
					listener.onFailure(exception);
				}
			}
		}
	}

	/**
	 * Same pattern as getTask, calling delete().
	 */
	private class deleteTask extends AsyncTask<Void, Integer, T> {

		private final HttpRequester httpRequester;
		private final Class<T> clazz;
		private final AsyncResponseListener<T> listener;
		private HttpRequestException exception = null;

		public deleteTask(HttpRequester httpRequester, Class<T> clazz, AsyncResponseListener<T> listener) {
			this.httpRequester = httpRequester;
			this.clazz = clazz;
			this.listener = listener;
		}

		@Override
		protected T doInBackground(Void... params) {
			try {
				return parseResponse(httpRequester.delete(), clazz);
			} catch (final HttpRequestException e) {
				exception = e;
			} catch (final HttpResponseConvertException e) {
				exception = new HttpRequestException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(T result) {
			if (listener != null) {
				if (exception == null) {
					listener.onSuccess(result);
				} else {
					listener.onFailure(exception);
				}
			}
		}
	}

	/**
	 * Same pattern as getTask, calling multipartpost().
	 */
	private class multipartpostTask extends AsyncTask<Void, Integer, T> {

		private final HttpRequester httpRequester;
		private final Class<T> clazz;
		private final AsyncResponseListener<T> listener;
		private HttpRequestException exception = null;

		public multipartpostTask(HttpRequester httpRequester, Class<T> clazz, AsyncResponseListener<T> listener) {
			this.httpRequester = httpRequester;
			this.clazz = clazz;
			this.listener = listener;
		}

		@Override
		protected T doInBackground(Void... params) {
			try {
				return parseResponse(httpRequester.multipartpost(), clazz);
			} catch (final HttpRequestException e) {
				exception = e;
			} catch (final HttpResponseConvertException e) {
				exception = new HttpRequestException(e);
			}
			return null;
		}

		/**
		 * On cancellation, AsyncTask calls onCancelled instead of onPostExecute, so the listener
		 * receives neither callback.
		 */
		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(T result) {
			if (listener != null) {
				if (exception == null) {
					listener.onSuccess(result);
				} else {
					listener.onFailure(exception);
				}
			}
		}
	}

}
