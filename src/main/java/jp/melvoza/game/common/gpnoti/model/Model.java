/*
 * Wraps the SDK's JSON-over-HTTP calls and holds the game code, game key and status code that
 * subclasses such as Tag fill in before sending. Callers set the credential header and user agent,
 * then call post or put. Each of these builds a JSON body from a parameter map and hands the
 * request to request. request runs it on this instance's single HttpClient and returns the parsed
 * body for 2xx statuses, or throws GpNotiException otherwise. getJsonObject and setJsonObject copy
 * the three string fields to and from a JSONObject.
 */
package jp.melvoza.game.common.gpnoti.model;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import jp.melvoza.game.common.gpnoti.GpNoti;
import jp.melvoza.game.common.gpnoti.GpNotiException;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class Model {
	private final HttpClient httpClient;

	private String statusCode;
	private String gameCode;
	private String gameKey;

	private String userAgent;

	private String credentialHeader;

	/**
	 * Used in milliseconds by HttpConnectionParams, so 300000 gives five minutes for both
	 * connecting and waiting on socket reads.
	 */
	private int TIMEOUT = 300000;

	public Model() {
		// Each Model owns its own client, so timeouts and the user agent set later apply only to
		// requests made through this instance.
		this.httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(this.httpClient.getParams(),
				TIMEOUT);
		HttpConnectionParams.setSoTimeout(this.httpClient.getParams(), TIMEOUT);
	}

	/**
	 * HTTP POSTの実行
	 * 
	 * @param api APIのパス
	 * @param paramMap リクエストJSONに含めるパラメータ
	 * @return レスポンスJSON
	 */
	public JSONObject post(String api, Map<String, Object> paramMap) {
		// The URL is the base URL from GpNoti plus the path, for example base + "/tag". The
		// credential header is sent as currently stored, so setCredentialHeader must be called
		// before this.
		HttpPost httpPost = new HttpPost(GpNoti.getInstance().getApiUrl() + api);
		httpPost.setHeader(HTTP.CONTENT_TYPE, "application/json; charset=UTF-8");
		httpPost.setHeader("GP-NOTIFICATION-CREDENTIAL", this.credentialHeader);

		StringEntity stringEntity = null;
		try {
			JSONObject bodyJson = new JSONObject();
			for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
				// Every value is turned into a JSON string: an Integer 5 becomes "5" and a null
				// value becomes "null".
				bodyJson.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
			String paramJsonSrt = bodyJson.toString();

			GpNoti.getInstance().getLogger()
					.debug("HTTP POST JSON String = " + paramJsonSrt);

			stringEntity = new StringEntity(paramJsonSrt, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			GpNoti.getInstance().getLogger().error(e.getMessage());
		} catch (JSONException e) {
			GpNoti.getInstance().getLogger().error(e.getMessage());
		}
		// If building the body failed, stringEntity is still null here and the request is sent
		// with that entity.
		httpPost.setEntity(stringEntity);

		return request(httpPost);
	}

	/**
	 * HTTP PUTの実行
	 * 
	 * @param api APIのパス
	 * @param paramMap リクエストJSONに含めるパラメータ
	 * @return レスポンスJSON
	 */
	public JSONObject put(String api, Map<String, Object> paramMap) {
		// Same steps as post, differing only in the HTTP method and the debug log label.
		HttpPut httpPut = new HttpPut(GpNoti.getInstance().getApiUrl() + api);
		httpPut.setHeader(HTTP.CONTENT_TYPE, "application/json; charset=UTF-8");
		httpPut.setHeader("GP-NOTIFICATION-CREDENTIAL", this.credentialHeader);

		StringEntity stringEntity = null;
		try {
			JSONObject bodyJson = new JSONObject();
			for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
				bodyJson.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
			String paramJsonSrt = bodyJson.toString();

			GpNoti.getInstance().getLogger()
					.debug("HTTP PUT JSON String = " + paramJsonSrt);

			stringEntity = new StringEntity(paramJsonSrt, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			GpNoti.getInstance().getLogger().error(e.getMessage());
		} catch (JSONException e) {
			GpNoti.getInstance().getLogger().error(e.getMessage());
		}
		httpPut.setEntity(stringEntity);

		return request(httpPut);
	}

	/**
	 * HTTPリクエストを実行する
	 * 
	 * @param httpRequest 実行するリクエスト
	 * @return レスポンスJSON
	 */
	private JSONObject request(HttpUriRequest httpRequest) {
		Log.d("GpNoti", "userAgent=" + userAgent);
		// The user agent is written into the client's shared parameters, so it stays for later
		// requests; an empty or null value leaves whatever was set before.
		if(!TextUtils.isEmpty(userAgent)) {
			httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		}
		
		HttpResponse httpResponse;
		try {
			httpResponse = this.httpClient.execute(httpRequest);
		} catch (IOException e) {
			throw new GpNotiException("Failed to execute HTTP request. " + e.getMessage(), e);
		}

		JSONObject responseJson = null;
		try {
			// The whole body is read and parsed before the status is checked, so error responses
			// must also carry JSON or a parse failure is thrown instead.
			InputStream inputStream = httpResponse.getEntity().getContent();
			String responseJsonStr = IOUtils.toString(inputStream);

			responseJson = new JSONObject(responseJsonStr);
		} catch (IOException e) {
			throw new GpNotiException("Failed to read HTTP response. " + e.getMessage(), e);
		} catch (JSONException e) {
			throw new GpNotiException("Failed to parse response JSON. " + e.getMessage(), e);
		} finally {
			try {
				// Consuming the entity releases the connection for reuse by this client, and runs
				// even when reading or parsing failed.
				httpResponse.getEntity().consumeContent();
			} catch (IOException e) {
				throw new GpNotiException("Failed to close connection. " + e.getMessage(), e);
			}
		}

		int statusCode = httpResponse.getStatusLine().getStatusCode();
		// Only 200 to 299 count as success; for example 204 with a JSON body returns it, while 404
		// falls through to the error branch.
		if (200 <= statusCode && statusCode < 300) {
			return responseJson;
		} else {
			// The error code extracted from the response JSON becomes the exception message.
			Error error = new Error(responseJson);
			throw new GpNotiException(error.getErrorCode());
		}
	}

	/**
	 * Holds a string status set only through setStatusCode or setJsonObject; it is separate from
	 * the HTTP status read in request.
	 */
	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getGameCode() {
		return gameCode;
	}

	public void setGameCode(String gameCode) {
		this.gameCode = gameCode;
	}

	public String getGameKey() {
		return gameKey;
	}

	public void setGameKey(String gameKey) {
		this.gameKey = gameKey;
	}

	public void setCredentialHeader(String credentialHeader) {
		this.credentialHeader = credentialHeader;
	}

	protected void setCodeAndKey(String gameCode, String gameKey) {
		setGameCode(gameCode);
		setGameKey(gameKey);
	}
	
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * org.json drops a key whose value is put as null, so unset fields are simply absent from the
	 * result.
	 */
	public JSONObject getJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("statusCode", getStatusCode());
			jsonObject.put("gameCode", getGameCode());
			jsonObject.put("gameKey", getGameKey());
		} catch (JSONException e) {
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * Only keys present in json overwrite fields; absent keys leave current values, and a null
	 * argument changes nothing.
	 */
	public void setJsonObject(JSONObject json) {
		if (json != null) {
			try {
				if (json.has("statusCode")) {
					setStatusCode(json.getString("statusCode"));
				}
				if (json.has("gameCode")) {
					setGameCode(json.getString("gameCode"));
				}
				if (json.has("gameKey")) {
					setGameKey(json.getString("gameKey"));
				}
			} catch (JSONException e) {
				throw new IllegalArgumentException("Failed to parse JSON.");
			}
		}
	}
}
