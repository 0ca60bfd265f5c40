package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpExecutor;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.HttpRequester;
import com.solvoria.android.sdk.common.http.HttpResponseConverter;
import com.solvoria.android.sdk.common.http.PlainHttpExecutor;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.http.json.JsonicParser;

import java.io.File;
import java.util.Map;

/**
 * APIのURL決定、APIコール
 * 
 * ヘッダ・パラメータを設定し、ExecutorBuilderからリクエストを実行する。
 * @group Network
 */
public class Api {
	/**
	 * Headers and parameters accumulate on one builder; every response method calls create on the
	 * same builder.
	 */
	private HttpRequester.Builder builder;

	/**
	 * APIの生成をします
	 * @param basePath 利用するAPIサーバのプロトコル・ホスト・ポートをベースURLとしたパス名
	 */
	Api(final String basePath) {
		// 初期化の段階で動的パラメータを除く基本的なHeaderを設定する
		this.builder = new HttpRequester.Builder(basePath)
				.userAgent(Solvoria.getUserAgent())
				.defaultCharset(Config.CHARCODE);

		// Gzip acceptance follows the config flag, which is false when the key is blank or absent.
		if (Config.ACCEPT_HEADER_GZIP_DEFLATE) {
			this.builder.acceptEncodingGzip();
		}
	}

	/**
	 * リクエストヘッダにAuthorizationヘッダを付加します。
	 *
	 * @return 自身のインスタンス
	 */
	public Api addAuthorizeHeader() {
		// The header value is computed when this method is called, so call it after the token it
		// depends on is set.
		this.builder.header("Authorization",
				HttpHeader.getValueAuthorize(Solvoria.getInstance()));
		return this;
	}

	/**
	 * HttpHeader
	 *
	 * @group Request
	 * @param name ヘッダ名
	 * @param value 値
	 * @return 自身のインスタンス
	 */
	public Api header(final String name, final String value) {
		this.builder.header(name, value);
		return this;
	}


	/**
	 * Parameterの正常形
	 *
	 * @group Request
	 * @param name Parameter名
	 * @param value 値
	 * @return 自身のインスタンス
	 */
	public Api parameter(final String name, final String value) {
		this.builder.parameter(name, value);
		return this;
	}

	/**
	 * Parameterのバイナリ用
	 * multipartでバイナリをPOSTさせるための処理を行う
	 * 
	 * @param name Parameter名
	 * @param value ファイル
	 * @return 自身のインスタンス
	 */
	public Api parameter(final String name, final File value) {
		this.builder.parameter(name, value);
		return this;
	}

	/**
	 * Parameterの一括設定
	 * 
	 * @param parameter Parameterのリスト
	 * @return 自身のインスタンス
	 */
	public Api paramter(final Map<String, String> parameter) {
		// Adds every entry of the map as a request parameter.
		this.builder.parameter(parameter);
		return this;
	}
	
	/**
	 * Jsonicでのパースを行わない場合に使う関数
	 * 
	 * @return ExecutorBuilderのインスタンス
	 */
	public ExecutorBuilder<Response> responseWithoutParse() {
		// PlainHttpExecutor returns the raw Response without JSON parsing.
		return new ExecutorBuilder<Response>(Response.class, new PlainHttpExecutor(
				builder.create()));
	}

	/**
	 * ResponseのConvert
	 * 
	 * @param clazz レスポンスの型
	 * @param converter レスポンスの変換に使うコンバータ
	 * @return ExecutorBuilderのインスタンス
	 */
	public <T> ExecutorBuilder<T> responseWith(final Class<T> clazz,
			final HttpResponseConverter converter) {
		return new ExecutorBuilder<T>(clazz, new HttpExecutor<T>(
				builder.create(), converter));
	}

	/**
	 * Jsonの処理を行う
	 * 
	 * @param clazz レスポンスの型
	 * @return ExecutorBuilderのインスタンス
	 */
	public <T> ExecutorBuilder<T> responseWith(final Class<T> clazz) {
		// Uses JsonicParser as the default converter to map the JSON body onto clazz.
		return new ExecutorBuilder<T>(clazz,
				new HttpExecutor<T>(builder.create(),
						new JsonicParser()));
	}

	/**
	 * Executor生成クラス
	 *
	 * @param <T> 型T
	 */
	public static class ExecutorBuilder<T> {
		/**
		 * The HTTP method chosen by get, post, put, delete or multipartpost is set on this
		 * executor before executeAsync or executeSync.
		 */
		HttpExecutor<T> httpExecutor;
		Class<T> clazz;

		ExecutorBuilder(final Class<T> clazz, final HttpExecutor<T> httpExecutor) {
			this.clazz = clazz;
			this.httpExecutor = httpExecutor;
		}

		/**
		 * @return 自身のインスタンス
		 */
		public ExecutorBuilder<T> get() {
			httpExecutor.get();
			return this;
		}

		/**
		 * @return 自身のインスタンス
		 */
		public ExecutorBuilder<T> post() {
			httpExecutor.post();
			return this;
		}

		/**
		 * @return 自身のインスタンス
		 */
		public ExecutorBuilder<T> put() {
			httpExecutor.put();
			return this;
		}

		/**
		 * @return 自身のインスタンス
		 */
		public ExecutorBuilder<T> delete() {
			httpExecutor.delete();
			return this;
		}

		/**
		 * @return 自身のインスタンス
		 */
		public ExecutorBuilder<T> multipartpost() {
			httpExecutor.multipartpost();
			return this;
		}

		/**
		 * @param listener AsyncResponseListener
		 * @return HttpExecutorのインスタンス
		 */
		public HttpExecutor<T> executeAsync(
				final AsyncResponseListener<T> listener) {
			return httpExecutor.executeAsync(clazz, listener);
		}

		/**
		 * @return レスポンス
		 * @throws HttpRequestException リクエストに失敗した場合
		 */
		public T executeSync() throws HttpRequestException {
			return httpExecutor.executeSync(clazz);
		}
	}
}
