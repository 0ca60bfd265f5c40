/*
 * Runs one HTTP call for the SDK manager as an Android AsyncTask and reports its outcome to the
 * request's listener through the manager. The constructor works out a timeout budget from the
 * request setting and the shared per-API interval. onPreExecute registers the task with the
 * manager and posts a delayed main-thread message that cancels it. doInBackground builds a GET,
 * PUT, DELETE or POST request with headers, OAuth and a body, executes it, and turns the response
 * into a result object, leaving statusCode, exception and errorDetail in fields. onPostExecute
 * reads those fields on the UI thread to deliver success or failure, and on a first 401 refreshes
 * the token once and resends the request.
 */
package com.solvoria.android.sdk.common.core;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.solvoria.android.sdk.common.exception.BadResponseCodeException;
import com.solvoria.android.sdk.common.exception.NeedReLoginException;
import com.solvoria.android.sdk.common.exception.OperationTimeoutException;
import com.solvoria.android.sdk.common.exception.ServerCallException;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;
import com.solvoria.android.sdk.common.rpc.JsonRPCSerializer;
import com.solvoria.android.sdk.common.rpc.JsonSerializer;
import com.solvoria.android.sdk.common.rpc.RPCSerializer;
import com.solvoria.android.sdk.common.util.ClassUtil;
import com.solvoria.android.sdk.common.util.IOUtil;
import com.solvoria.android.sdk.common.util.LogUtil;
import com.solvoria.android.sdk.common.util.ResponseUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.arnx.jsonic.JSON;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * リクエストスレッド
 */
class AsyncRequester extends AsyncTask<Void, Void, Object>{

	private static final String TAG = AsyncRequester.class.getSimpleName();

	/**
	 * Main-looper handler used only as a timer: any message it receives cancels this task.
	 */
	private Handler handler = null;
	private static final int DEFAULT = 0;

	/**
	 * Shared per-API state; startInterval is subtracted from the timeout here and grows by the
	 * elapsed time after each timed success, so requests sharing it get shrinking budgets.
	 */
	private SolvoriaApiProperty apiProperty;

	private SolvoriaManagerImpl manager;
	private SolvoriaRequestInfo requestInfo;
	/**
	 * Wall-clock time when the timeout message was posted; stays 0 when no timeout is set.
	 */
	private long startTime;
	/**
	 * Delay in ms before the cancel message fires, e.g. timeout 10000 with startInterval 3000
	 * gives 7000.
	 */
	private int realTimeout;

	/**
	 * Written in the background and read in onPostExecute; stays -1 when no response was received.
	 */
	public int statusCode = -1;
	/**
	 * Set in the background for a null URL, a transport failure (only when a listener exists) or a
	 * response-reading error; any non-null value makes onPostExecute report failure.
	 */
	public Throwable exception;

	/**
	 * Error body parsed from a JSON 401 response; onPostExecute turns it into a
	 * NeedReLoginException.
	 */
	private SolvoriaAuthError errorDetail;

	/**
	 * True when this task is already the resend after a token refresh, which keeps a second 401
	 * from refreshing again.
	 */
	private boolean isRetry;
	/**
	 * Controls whether the OAuth header and scope are sent, and whether a 401 may start a token
	 * refresh.
	 */
	private boolean isAuthority;

	/**
	 * Set by dispose; suppresses listener callbacks in onCancelled, onPostExecute and the retry
	 * listener.
	 */
	private boolean disposeFlg = false;

	/**
	 * Adds Accept-Encoding and makes non-200 and plain-text bodies be read through
	 * ResponseUtil.getGzipResponse.
	 */
	private boolean gzipFlg = false;

	/**
	 * Captures the request state, derives realTimeout from the setting and apiProperty, and
	 * creates the timeout handler on the main looper so its callback runs on the UI thread.
	 */
	public AsyncRequester(SolvoriaRequestInfo requestInfo, boolean isRetry, boolean isAuthority, SolvoriaApiProperty apiProperty, boolean gzipFlg) {
		this.requestInfo = requestInfo;
		this.isRetry = isRetry;
		this.isAuthority = isAuthority;
		this.apiProperty = apiProperty;
		this.gzipFlg = gzipFlg;

		// The cast assumes requestInfo.manager is always an SolvoriaManagerImpl; any other
		// implementation fails here with ClassCastException.
		manager = (SolvoriaManagerImpl) this.requestInfo.manager;

		//最終的なTimeout値を設定する
		realTimeout = (int)(this.requestInfo.setting.timeout - apiProperty.startInterval);

		LogUtil.d(TAG, "AsyncRequester#init  apiProperty.startInterval:" + apiProperty.startInterval);
		LogUtil.d(TAG, "AsyncRequester#init requestInfo.setting.timeout:" + this.requestInfo.setting.timeout);
		LogUtil.d(TAG, "AsyncRequester#init realTimeout_1:" + realTimeout);

		// With a timeout set but already used up by startInterval, the delay clamps to 0 and the
		// task is cancelled almost at once, e.g. 5000 - 6000 = -1000 becomes 0; with timeout <= 0
		// realTimeout is unused because no message is posted.
		if(this.requestInfo.setting.timeout > 0) {
			//タイムアウト設定が有効で最終的なTimeout値が無効値だった場合は即終了
			if(realTimeout < 0) {
				realTimeout = 0;
			}
		}

		LogUtil.d(TAG, "AsyncRequester#init realTimeout_2:" + realTimeout);

		//ハンドラを初期化する。タイムアウト管理用のメッセージはUIスレッドで処理する
		handler = new Handler(Looper.getMainLooper()) {
	        // Runs on the UI thread, so the cancel leads AsyncTask to call onCancelled there
	        // instead of onPostExecute.
	        @Override
	        public void handleMessage(Message msg) {
	        	LogUtil.d(TAG, "AsyncRequester#handleMessage:" + msg);
	        	taskCancel();
	        }
	    };

	}

	/**
	 * Runs on the UI thread before doInBackground; registering here lets the manager track and
	 * dispose the running request.
	 */
	protected void onPreExecute() {
		LogUtil.d(TAG, "AsyncRequester#onPreExecute start");

		super.onPreExecute();

		//実行中のリクエストリストに自身を追加
		manager.addExecuteRequest(this);

		//タイムアウト監視処理を開始する
		if(requestInfo.setting.timeout > 0) {
			//タイムアウト設定が有効の場合.指定時間後にcancel処理を回す
			LogUtil.d(TAG, "タイムアウト監視用の処理を起動します。 Timeout = " + realTimeout);
			// The only message ever posted is DEFAULT; handlerStop removes exactly this what, so
			// both must keep using the same value. startTime is set only here, so with timeout <=
			// 0 it stays 0 and onPostExecute skips the interval update.
			handler.sendEmptyMessageDelayed(DEFAULT, realTimeout);
			// Taken after posting the message; onPostExecute adds now minus this value to
			// startInterval.
			startTime = System.currentTimeMillis();
		}

		LogUtil.d(TAG, "AsyncRequester#onPreExecute end");
	}

	/**
	 * Reached either from the timeout message or from dispose; only the timeout case, where
	 * disposeFlg is still false, reports an OperationTimeoutException to the listener.
	 */
	@Override
	protected void onCancelled() {
		LogUtil.d(TAG, "AsyncRequester#onCancelled start");

		super.onCancelled();

		if(!disposeFlg) {
			manager.callListenerOnFailure(requestInfo.listener, new OperationTimeoutException("タイムアウトしたので処理を中断しました。"));
		}

		//実行中のリクエストリストから自身を除去
		manager.removeExecuteRequest(this);

		LogUtil.d(TAG, "AsyncRequester#onCancelled end");

	}

	/**
	 * Builds and executes the request off the UI thread and returns the deserialized DTO result, a
	 * converted string, raw bytes, or the error body string for non-200; failures go into
	 * exception instead of being thrown.
	 */
	protected Object doInBackground(Void... params) {
		LogUtil.d(TAG, "AsyncRequester#doInBackground start");

		LogUtil.d(TAG, "通信を行う準備開始");

		LogUtil.d(TAG, "url: "+requestInfo.url);

		//Listenerのインターフェースにより、返却する内容が変わるので,Objectで扱う。
		//返却するオブジェクトは内部でListener.onSuccessに渡すために用意されます。
		Object result = null;

		// Without a URL no request is made; result stays null and onPostExecute reports the
		// IllegalStateException.
		if (requestInfo.url == null) {
			// 無い場合
			exception = new IllegalStateException("RequestInfo url is null. ");
		}
		else {

			HttpRequestBase uriRequest = null;
			// GET sends parameterMap only as a UTF-8 form-encoded query string, e.g. {b="x y"}
			// becomes url?b=x+y; an empty map leaves the URL untouched.
			if (requestInfo.httpMethod == SolvoriaManager.HTTP_METHOD_GET) {
				//GET
				LogUtil.d(TAG, "** GETリクエスト");
				if(requestInfo.parameterMap != null && requestInfo.parameterMap.size() != 0) {
					List<NameValuePair> nameValues = manager.convertParameterMapToNameValuePairArray(requestInfo.parameterMap);
					String paramStr = URLEncodedUtils.format(nameValues, HTTP.UTF_8);
					uriRequest = new HttpGet(requestInfo.url + "?" + paramStr);
				}
				else {
					uriRequest = new HttpGet(requestInfo.url);
				}
			}
			else if(requestInfo.httpMethod == SolvoriaManager.HTTP_METHOD_PUT) {
				//PUT
				uriRequest = new HttpPut(requestInfo.url);
			}
			else if(requestInfo.httpMethod == SolvoriaManager.HTTP_METHOD_DELETE) {
				//DELETE
				LogUtil.d(TAG, "** DELETEリクエスト");
				uriRequest = new HttpDelete(requestInfo.url);
			}
			else {
			    //2:POST or default
				uriRequest = new HttpPost(requestInfo.url);
			}

			// Stays null when building or executing the request throws.
			HttpResponse response = null;

			try {
				//各種設定
				LogUtil.d(TAG, "HttpClientに各種設定を行う");
				HttpClient httpClient = manager.createHttpClient();

				//- UserAgent
				if(SolvoriaManagerImpl.userAgent == null || SolvoriaManagerImpl.userAgent.equals("")) {
					// The app's userAgent, when set, is placed before the SDK's own agent string
					// with a space between them.
					uriRequest.setHeader(new BasicHeader("User-Agent", SolvoriaConst.USER_AGENT));
				}
				else {
					uriRequest.setHeader(new BasicHeader("User-Agent", SolvoriaManagerImpl.userAgent + " " + SolvoriaConst.USER_AGENT));
				}

				//ヘッダーをセットする
				if (requestInfo.headerListener != null) {
					LogUtil.d(TAG, "リクエストヘッダーの設定");
					// Header order matters: User-Agent, custom headers, OAuth, then
					// Accept-Encoding, and each setHeader replaces an earlier header of the same
					// name.
					requestInfo.headerListener.setHeader(uriRequest);
				}

				//- OAuth
				if(isAuthority) {
					//トークン更新処理以外の一般的なAPIの場合にOAuthヘッダーをセットする。
					//リクエスト個別のOAuthヘッダーが設定されていたらセットする
					LogUtil.d(TAG, "認証が必要なAPI");

					// With no token no OAuth header is sent; a resulting 401 is then handled by
					// the refresh path in onPostExecute.
					if(manager.getOAuthToken() != null) {
						if(requestInfo.headerListener != null) {
							//独自リクエストの場合は、リクエストにオーバーライドしたOAuthHeaderをセット
							LogUtil.d(TAG, "独自OAuthヘッダーの設定");
							requestInfo.headerListener.setOAuthHeader(uriRequest);
						}
						else {
							//通常のリクエストの場合、共通OAuthヘッダーをセット
							LogUtil.d(TAG, "通常OAuthヘッダーの設定");
							manager.setOAuthHeader(uriRequest);
						}
					}
				}

				//gzip設定
				if(gzipFlg) {
					//gzip指定の場合
					uriRequest.setHeader(new BasicHeader("Accept-Encoding", "gzip,deflate"));
				}

				//ヘッダーを出力してみる
				if(LogUtil.getLogLevel() <= Log.DEBUG) {
					Header[] headers = uriRequest.getAllHeaders();
					for(Header header : headers) {
						LogUtil.d(TAG, "Headers:" + header.getName() + " " + header.getValue());
					}
				}

				// A DTO body is attached through HttpPost whatever httpMethod says, so callers
				// must pair inputDto with POST or the default method.
				if (requestInfo.inputDto != null) {

					LogUtil.d(TAG, "** RPCリクエスト");

					if(isAuthority) {
						//requestにScopeもセット
						uriRequest.setHeader(new BasicHeader("OAUTH_SCOPE", manager.getScope()));
					}

					//POST限定
					//- set outputDto
					RPCSerializer serializer = null;
					// A non-null data field selects plain JSON, otherwise JSON-RPC; the response
					// is decoded with the same rule further down, so both choices must stay in
					// sync.
					if(requestInfo.inputDto.data != null) {
						serializer = new JsonSerializer();
					}
					else {
						serializer = new JsonRPCSerializer();
					}

					HttpPost postMethod = (HttpPost)uriRequest;
					// The whole body is serialized into memory first, then sent as one byte entity
					// with the serializer's content type.
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					try {
						serializer.inputDtoToOutputStream(requestInfo.inputDto, bos);
						ByteArrayEntity bae = new ByteArrayEntity(bos.toByteArray());
						bae.setContentType(serializer.getContentType());
						postMethod.setEntity(bae);
					}
					finally {
						IOUtil.closeQuietly(bos);
					}

				}
				else if(requestInfo.httpMethod == SolvoriaManager.HTTP_METHOD_POST) {
					//POST限定
					LogUtil.d(TAG, "** POSTリクエスト");

					// Without file parameters this is a UTF-8 url-encoded form; if parameterMap is
					// also null the POST has no body.
					HttpPost postMethod = (HttpPost)uriRequest;

					if(requestInfo.fileParameterMap == null) {
						//通常のPOST処理

						if(requestInfo.parameterMap != null) {

							LogUtil.d(TAG, "** POSTリクエスト requestInfo.parameterMap ");
							for (Map.Entry<String, String> entry : requestInfo.parameterMap.entrySet()) {
								LogUtil.d(TAG, "key:" + entry.getKey() + " value:" + entry.getValue());
							}

							postMethod.setEntity(new UrlEncodedFormEntity(manager.convertParameterMapToNameValuePairArray(requestInfo.parameterMap), HTTP.UTF_8));
						}
					}
					else {
						//ファイルアップロード処理

						MultipartEntity multipartEntity = new MultipartEntity();

						List<NameValuePair> nameValues = new ArrayList<NameValuePair>();

						//デフォルト値設定(ファイル以外のパラメータがセットされている場合はここで上書かれる想定)
						String filePartName = "dataFile";
						// Defaults for the file part, replaced by the reserved FILEPART_NAME,
						// FILEPART_CONTENT_TYPE and FILEPART_CHARSET keys when present.
						String fileContentType = "application/octet-stream";
						String fileCharSet = "ISO-8859-1";

						//pathやfilepartの属性はparameterMapにスロー
						if(requestInfo.parameterMap != null && requestInfo.parameterMap.size() != 0) {

							//その他の属性をfilePartにセットする
							Iterator<String> itr = requestInfo.parameterMap.keySet().iterator();
							// Only reads the three reserved keys; other keys are handled by the
							// part loop that follows.
							while(itr.hasNext()) {
								String key = itr.next();
								if("FILEPART_NAME".equals(key)) {
									filePartName = new String(requestInfo.parameterMap.get(key).toString());
								}
								else if("FILEPART_CONTENT_TYPE".equals(key)) {
									fileContentType = new String(requestInfo.parameterMap.get(key).toString());
								}
								else if("FILEPART_CHARSET".equals(key)) {
									fileCharSet = new String(requestInfo.parameterMap.get(key).toString());
								}
							}

							if(LogUtil.getLogLevel() <= Log.DEBUG) {
								LogUtil.d(TAG, "parameterMap name:" + filePartName);
								LogUtil.d(TAG, "parameterMap contentType:" + fileContentType);
								LogUtil.d(TAG, "parameterMap charset:" + fileCharSet);
							}

							// Every non-null entry except the file path becomes a UTF-8 text part,
							// so the FILEPART_* keys are also sent as text parts.
							for (Map.Entry<String, String> entry : requestInfo.parameterMap.entrySet()) {
								if(!"MULTIPART_REQUEST_FILEPATH".equals(entry.getKey())) {
									if(entry.getValue() != null) {
										if(LogUtil.getLogLevel() <= Log.DEBUG) {
											LogUtil.d(TAG, "entry key:" + entry.getKey() + "  value:" + entry.getValue());
										}
										multipartEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName(HTTP.UTF_8)));
									}
								}
							}

							// A path adds one file part named by filePartName with the file's base
							// name as filename, e.g. /sdcard/a.jpg sends filename a.jpg.
							String filePath = requestInfo.parameterMap.get("MULTIPART_REQUEST_FILEPATH");
							if(filePath != null) {
								if(LogUtil.getLogLevel() <= Log.DEBUG) {
									LogUtil.d(TAG, "filePath:" + filePath);
								}
								File file = new File(filePath);
								multipartEntity.addPart(filePartName, new FileBody(file, file.getName(), fileContentType, fileCharSet));
							}

						}

						// In-memory files use the map key as both part name and filename and are
						// added even when parameterMap is empty; null arrays are skipped.
						if(requestInfo.fileParameterMap != null && requestInfo.fileParameterMap.size() != 0) {

							for (Entry<String, byte[]> entry : requestInfo.fileParameterMap.entrySet()) {
								if(entry.getValue() != null) {
									if(LogUtil.getLogLevel() <= Log.DEBUG) {
										LogUtil.d(TAG, "entry key:" + entry.getKey() + "  value:" + entry.getValue());
									}
									multipartEntity.addPart(entry.getKey(), new ByteArrayBody(entry.getValue(), entry.getKey())); //ByteArray
								}
							}
						}
						postMethod.setEntity(multipartEntity);
					}
				}
				else if(requestInfo.httpMethod == SolvoriaManager.HTTP_METHOD_PUT) {
					//PUT限定
					LogUtil.d(TAG, "** PUTリクエスト");

					// Parameters take precedence for PUT and are sent as a url-encoded string;
					// only when there are none is the first non-null byte array, in map iteration
					// order, used as the raw body.
					if(requestInfo.parameterMap != null && requestInfo.parameterMap.size() != 0) {
						final String postString = manager.convertParameterMapToString(requestInfo.parameterMap);
						StringEntity entity = new StringEntity(postString, "utf-8");
						entity.setContentType("application/x-www-form-urlencoded");
						HttpPut httpPut = (HttpPut)uriRequest;
						httpPut.setEntity(entity);
					}
					else if(requestInfo.fileParameterMap!=null && !requestInfo.fileParameterMap.isEmpty()) {
						HttpPut httpPut = (HttpPut)uriRequest;
						for (Entry<String, byte[]> entry : requestInfo.fileParameterMap.entrySet()) {
							if(entry.getValue() != null) {
								ByteArrayEntity bae = new ByteArrayEntity(entry.getValue());
								httpPut.setEntity(bae);
								break;
							}
						}
					}
				}

				//ログ出力
				if(requestInfo.inputDto == null){
					// Logged before and after execution, with the RPC method name for DTO
					// requests.
					manager.debugLog("[req]" + uriRequest.getURI());
				}
				else {
					manager.debugLog("[req]" + uriRequest.getURI() +"\t<"+requestInfo.inputDto.methodName+">");
				}

				//リクエスト実行
				response = httpClient.execute(uriRequest);

				//ヘッダーを出力してみる
				if(LogUtil.getLogLevel() <= Log.DEBUG) {
					// Response headers are dumped only at debug level.
					Header[] headers = response.getAllHeaders();
					for(Header header : headers) {
						LogUtil.d(TAG, "Response Headers:" + header.getName() + " " + header.getValue());
					}
				}

				if(requestInfo.inputDto == null){
					manager.debugLog("[res]" + uriRequest.getURI());
				}
				else {
					manager.debugLog("[res]" + uriRequest.getURI() +"\t<"+requestInfo.inputDto.methodName+">");
				}

			}
			catch (Throwable e) {
				// エラー
				if(uriRequest != null) {
					// Any Throwable during building or execution aborts the request; without a
					// listener nothing is recorded, so the task ends with a null result and no
					// exception.
					uriRequest.abort();
				}
				if (requestInfo.listener != null) {
					if(e instanceof ServerCallException) {
						exception = e;
					}
					else {
						exception = new ServerCallException("server call failure: url=" + requestInfo.url, e);
					}
				}
			}

			if (response != null) {
				// Stays true only for status 200, which selects the DTO or string conversion
				// below.
				boolean adjust = true;

				try {

					//一意になるステータスコードを取得
					statusCode = response.getStatusLine().getStatusCode();

					LogUtil.d(TAG, "response.getStatusLine():" + response.getStatusLine());

					if(LogUtil.getLogLevel() <= Log.DEBUG) {
						manager.debugLog("[res statusCode]" + statusCode);

						//ヘッダーをログ出力
						try {
		 					Header[] headers = response.getAllHeaders();
		 					for(Header header : headers) {
		 						LogUtil.d(TAG, "name:" + header.getName() + " value:" + header.getValue());
		 					}
						}
		 				catch(Exception ex) {
		 					LogUtil.d(TAG, "Response could not adjust.", ex);
		 				}

					}

					// A JSON 401 body is read through the gzip helper regardless of gzipFlg and
					// decoded into errorDetail; parse failures are only logged and leave
					// errorDetail null.
					if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
						Header contentType = response.getFirstHeader("Content-Type");
						if (contentType != null && contentType.getValue().indexOf("application/json") != -1) {
							HttpEntity entity = response.getEntity();
							String responseStr = ResponseUtil.getGzipResponse(entity);
							try {
								entity.consumeContent();
							}
							catch (Exception e) {
								//無視する
							}
							try {
								Map<String, Object> errorMap = (Map<String, Object>)JSON.decode(responseStr);

								Class<?> type = SolvoriaAuthError.class;

								errorDetail = (SolvoriaAuthError) ClassUtil.adjustObjectType(errorMap, type);
							} catch (Exception e) {
								if(LogUtil.getLogLevel() <= Log.DEBUG) {
									LogUtil.d(TAG, "ResponseStr could not adjust. responseStr:" + responseStr, e);
								}
	 						}
						}
					}

					// For any non-200 the body string becomes the result so onPostExecute can
					// attach it to the error; a read failure leaves it null.
					if (statusCode != HttpStatus.SC_OK) {

						String responseStr = null;

						try {
							if(gzipFlg) {
								responseStr = ResponseUtil.getGzipResponse(response.getEntity());
							}
							else {
								responseStr = EntityUtils.toString(response.getEntity(), "UTF-8");
							}
	 						LogUtil.d(TAG, "response:" + responseStr);
						}
		 				catch(Exception ex) {
		 					LogUtil.d(TAG, "ResponseStr could not adjust.", ex);
		 				}
	 					adjust = false;
	 					result = responseStr;

					}

					if (adjust) {
						HttpEntity entity = response.getEntity();
						//JSONやRPCの場合
						if(requestInfo.inputDto != null) {
							//responseからDTOを作成する
							RPCSerializer serializer = null;
							if(requestInfo.inputDto.data !=null) {
								//Json
								serializer = new JsonSerializer();
							}
							else {
								//RPC
								serializer = new JsonRPCSerializer();
							}
							// The serializer reads the raw content stream; the value is then
							// shaped for the listener below.
							result = serializer.handleRPCResponseInputStream(entity.getContent());
							try {
								entity.consumeContent();
							}
							catch (Exception e) {
								// ignore
							}

							//responseInfoのresultObjectが生成済みならば、resultを体裁する。
							if(requestInfo.listener != null) {
								// JSON results are passed to responseConverter as a String, RPC
								// results are converted to the listener's generic type when it can
								// be resolved; without a listener the result is dropped.
								if(result != null) {
									//responseInfoのresultを体裁する
									if(requestInfo.inputDto.data !=null) {
										//Json
										if(requestInfo.responseConverter!=null){
											//- when response json is "{id:x,name:xxxx}" etc....
											result = requestInfo.responseConverter.convert((String)result);
										}
									}
									else {
										//RPC
										Type type = ClassUtil.getGenericType(requestInfo.listener.getClass(), SolvoriaRequestListener.class);
										if (type != null) {
											result = ClassUtil.adjustObjectType(result, type);
										}
									}
								}
								//タイムアウト設定が有効の場合、ハンドラーを停止する。
								handlerStop();
							}
							else {
								result = null;
							}
						}
						else{
							// For non-DTO requests the listener's type argument decides between
							// raw bytes and a string body.
							Type type = null;
							if (requestInfo.listener != null) {
								type = ClassUtil.getGenericType(requestInfo.listener.getClass(), SolvoriaRequestListener.class);
							}

							// A byte[] listener gets the raw body with no gzip handling (the type is
							// byte[].class, or on older runtimes an array type named "byte[]"); the
							// ImplForType check excludes types whose string form is not a plain
							// class name.
							if(type != null && (byte[].class.equals(type) || !type.getClass().getSimpleName().equals("ImplForType") && "byte[]".equals(type.toString()))) {
								// Raw bytes are read as-is, with no gzip handling even when
								// gzipFlg is set.
								result = EntityUtils.toByteArray(entity);
								try {
									entity.consumeContent();
								}
								catch (Exception e) {
									// ignore
								}
							}
							else {
								//JSONやRPC以外の場合
								String responseStr;

								// Without a responseConverter result stays null, so the listener
								// receives null for a string body.
								if(gzipFlg) {
									responseStr = ResponseUtil.getGzipResponse(entity);
								}
								else {
									responseStr = EntityUtils.toString(entity, "UTF-8");
								}

								try {
									entity.consumeContent();
								}
								catch (Exception e) {
									//無視する
								}
								if(LogUtil.getLogLevel() <= Log.DEBUG){
									LogUtil.d(TAG, "response:"+ responseStr);
								}
								if (requestInfo.listener != null) {
									if(requestInfo.responseConverter!=null){
										//- when response json is "{id:x,name:xxxx}" etc....
										result = requestInfo.responseConverter.convert(responseStr);
									}
									//タイムアウト設定が有効の場合、ハンドラーを停止する。
									handlerStop();
								}
							}
						}
					}
				}
				catch (Exception e) {
					// エラー処理(StringEntity要素の中のレスポンス内容を読み込む際に、読み込み失敗時はこちらに入る)
					exception = e;
					// Failures while reading or converting the response end here, so onPostExecute
					// reports them and the partial result is discarded.
					result = null;
				}
			}
		}

		LogUtil.d(TAG, "AsyncRequester#doInBackground end");

		return result;
	}

	/**
	 * Called on the UI thread only when the task was not cancelled; with isSync set and no
	 * exception it just deregisters the task and skips status handling and the success callback.
	 */
	protected void onPostExecute(Object result) {
		LogUtil.d(TAG, "AsyncRequester#onPostExecute start result:" + result);

		if (exception != null) {
			//クライアントエラーまたはサーバーエラー
			LogUtil.e(TAG, "AsyncRequester#onPostExecute exception", exception);
			// Background errors are reported the same way for sync and async requests.
			handlerStop();
			//エラー時にリスナーを発行する
			manager.callListenerOnFailure(requestInfo.listener, exception);
			//実行中のリクエストリストから自身を除去
			manager.removeExecuteRequest(this);

		}
		else if(requestInfo.setting.isSync) {
			//正常終了したとき、同期通信の場合
			//実行中のリクエストリストから自身を除去
			manager.removeExecuteRequest(this);
		}
		else {
			//正常終了したとき、非同期通信の場合
			if(statusCode != HttpStatus.SC_OK){
				// In async mode every non-200 ends as an exception thrown into the local catch,
				// except an eligible first 401, which starts a refresh and returns early.
				LogUtil.d(TAG, "AsyncRequester#onPostExecute statusCode:" + statusCode);
				LogUtil.d(TAG, "AsyncRequester#onPostExecute isRetry:" + isRetry);
				LogUtil.d(TAG, "AsyncRequester#onPostExecute isAuthority:" + isAuthority);
				LogUtil.d(TAG, "AsyncRequester#onPostExecute manager.retryFlg:" + manager.retryFlg);
				LogUtil.d(TAG, "AsyncRequester#onPostExecute errorDetail:" + errorDetail);

				try {
					if (statusCode == HttpStatus.SC_UNAUTHORIZED) {

						// Computed before branching so the retry listener can use the same answer
						// later.
						boolean authDisplayExceptingGet = manager.isAuthDisplayExceptingGet(requestInfo);

						// 認証エラーの場合。未リトライならトークンをリフレッシュして再度リクエストする。
						if (!isRetry && isAuthority && !manager.retryFlg) {
							// retryFlg lives on the manager and is shared by all requests, so
							// while one refresh runs other 401s take the failure branch instead of
							// refreshing again.
							manager.retryFlg = true;

							//タイムアウト監視を停止する
							handlerStop();

							//レスポンス前のパラメータなどを保持し、再度リクエストを実行するように構築する
							SolvoriaRequestListener<Void> retryListener = new SolvoriaRequestListener<Void>() {

								@Override
								public void onSuccess(Void result) {
									LogUtil.d(TAG, "トークンのリフレッシュに成功しました。");
									if (!disposeFlg) {
										manager.retryFlg = false;
										manager.sendRequestInternal(requestInfo, true, isAuthority);
									}
									//実行中のリクエストリストから自身を除去
									manager.removeExecuteRequest(AsyncRequester.this);
								}

								@Override
								public void onFailure(Throwable exception) {
									LogUtil.d(TAG, "トークンのリフレッシュに失敗しました。");
									if (!disposeFlg) {
										if(SolvoriaConst.AUTH_DISPLAY_VISIBLE || authDisplayExceptingGet) {
											//認証画面の自動表示の時は、再ログインを試みるので、ここでregistを呼ぶ
											long requestID = SolvoriaRequestInfoHolder.getInstance().regist(requestInfo);
											//認証画面を表示
											manager.showOAuthAuthorizeDisplay(requestID);
										}
										else {
											manager.callListenerOnFailure(requestInfo.listener, new UnauthorizedException("unauthorized"));
										}
									}
									//実行中のリクエストリストから自身を除去
									manager.removeExecuteRequest(AsyncRequester.this);
								}
							};

							// AUTO_REFRESH defers the outcome to retryListener; otherwise the
							// failed-refresh handling is applied at once.
							if(SolvoriaConst.AUTO_REFRESH) {
								LogUtil.d(TAG, "AsyncRequester#onPostExecute refreshOAuthToken");
								//- refreshOAuthToken
								manager.refreshOAuthToken(retryListener, true);
							}
							else {
								LogUtil.d(TAG, "AsyncRequester#onPostExecute non refreshOAuthToken");
								//自動リフレッシュしない場合はOAuth認証画面表示または失敗通知を行う
								if (!disposeFlg) {
									if(SolvoriaConst.AUTH_DISPLAY_VISIBLE || authDisplayExceptingGet) {
										//認証画面の自動表示の時は、再ログインを試みるので、ここでregistを呼ぶ
										long requestID = SolvoriaRequestInfoHolder.getInstance().regist(requestInfo);
										//認証画面を表示
										manager.showOAuthAuthorizeDisplay(requestID);
									}
									else {
										manager.callListenerOnFailure(requestInfo.listener, new UnauthorizedException("unauthorized"));
									}
								}
								//実行中のリクエストリストから自身を除去
								manager.removeExecuteRequest(AsyncRequester.this);
							}
							// Skips the shared failure and success handling below; deregistration
							// for this path happens in the retry listener or the branch just
							// above.
							return;
						}
						else {
							handlerStop();
							LogUtil.d(TAG, "AsyncRequester#onPostExecute retry");
							// A parsed error body becomes a NeedReLoginException holding a copy,
							// and the field is cleared; without one a plain UnauthorizedException
							// is raised.
							if(errorDetail != null) {
								LogUtil.d(TAG, "AsyncRequester#onPostExecute errorDetail");
								final SolvoriaAuthError _errorDetail = new SolvoriaAuthError(errorDetail);
								errorDetail = null;
								throw new NeedReLoginException(_errorDetail);
							}
							throw new UnauthorizedException("unauthorized");
						}
					}
					handlerStop();
					// Any other status carries the code and the body string read in
					// doInBackground.
					BadResponseCodeException ex = new BadResponseCodeException("bad responseCode:" + statusCode, statusCode);
					ex.setResult(result);
					throw ex;
				}
				catch (Exception e) {
					// エラー
					exception = e;
				}
			}

			// Exceptions thrown by the status handling above land here and are reported like
			// background errors.
			if (exception != null) {
				//クライアントエラーまたはサーバーエラー
				LogUtil.e(TAG, "AsyncRequester#onPostExecute exception", exception);
				handlerStop();
				//エラー時にリスナーを発行する
				manager.callListenerOnFailure(requestInfo.listener, exception);
				//実行中のリクエストリストから自身を除去
				manager.removeExecuteRequest(this);
			}
			else {
				//終了時
				LogUtil.d(TAG, "AsyncRequester#onPostExecute disposeFlg:" + disposeFlg);
				// A disposed task still deregisters but never calls onSuccess.
				if(!disposeFlg) {
					//成功時にリスナーを発行する
					//リクエストのインターバル設定の制御を行う。実行に要した時間も考慮するものとする。
					LogUtil.d(TAG, "現在時間:" + System.currentTimeMillis() + "  //  開始時間:" + startTime + "  //  経過時間:" + (System.currentTimeMillis() - startTime) + "  //  元の時間:" + apiProperty.startInterval);
					if(requestInfo.setting.timeout > 0) {
						// Only timed requests add their elapsed time, e.g. startInterval 0 and a
						// 1200 ms call give 1200, so a next request with timeout 5000 gets a 3800
						// ms budget.
						apiProperty.startInterval = apiProperty.startInterval + (System.currentTimeMillis() - startTime);
					}
					manager.callListenerOnSuccess(requestInfo.listener, result);
				}
				//実行中のリクエストリストから自身を除去
				manager.removeExecuteRequest(this);
			}
		}
		LogUtil.d(TAG, "AsyncRequester#onPostExecute end");
	}

	/**
	 * Stops the timer and sets disposeFlg before cancelling, so onCancelled sees the flag and
	 * skips the timeout failure callback.
	 */
	public void dispose() {
		LogUtil.d(TAG, "AsyncRequester#dispose start");
		LogUtil.d(TAG, "タスクが破棄されました。");

		handlerStop(); //タイムアウト監視のためのハンドラーをストップする

		disposeFlg = true;
		this.cancel(true);
		LogUtil.d(TAG, "AsyncRequester#dispose end");
	}

	/**
	 * Does nothing when timeout <= 0 because no message was posted; calling it again after the
	 * message is removed has no further effect.
	 */
	private void handlerStop() {
		LogUtil.d(TAG, "AsyncRequester#handlerStop start");
		if(requestInfo.setting.timeout > 0) {
			//タイムアウト設定が有効の場合.ハンドラーを停止する。
			LogUtil.d(TAG, "タイムアウト監視用の処理を停止します。");
			handler.removeMessages(DEFAULT);
		}
		LogUtil.d(TAG, "AsyncRequester#handlerStop end");
	}

	/**
	 * Invoked from the handler on the UI thread; with disposeFlg still false, onCancelled reports
	 * an OperationTimeoutException.
	 */
	private void taskCancel() {
		LogUtil.d(TAG, "AsyncRequester#taskCancel start");

		LogUtil.d(TAG, "タイムアウト時間を過ぎたので処理を停止します。");

		this.cancel(true);

		LogUtil.d(TAG, "AsyncRequester#taskCancel end");
	}

}
