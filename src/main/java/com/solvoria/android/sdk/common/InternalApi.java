/*
 * Sends the SDK's internal HTTP requests. Each method builds an HttpRequester from a Constants
 * server URL and headers taken from HttpHeader, then runs it asynchronously. HttpExecutor parses
 * the JSON body into the given DTO class with the shared JsonicParser, while PlainHttpExecutor
 * hands back the raw Response. Results reach the caller only through the callback. Authorization
 * comes from mSolvoria, except in getTicket, which uses its argument and a different header
 * format.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.core.TicketResponse;
import com.solvoria.android.sdk.common.dto.BootstrapStatus;
import com.solvoria.android.sdk.common.dto.GraphObject;
import com.solvoria.android.sdk.common.dto.SsocodeResponse;
import com.solvoria.android.sdk.common.dto.SsolgResponse;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpExecutor;
import com.solvoria.android.sdk.common.http.HttpRequester;
import com.solvoria.android.sdk.common.http.PlainHttpExecutor;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.http.json.JsonicParser;

/**
 * 外部発行しないAPI
 */
class InternalApi {
	
	static final String TAG = InternalApi.class.getSimpleName();
	
	private Solvoria mSolvoria;
	/**
	 * One parser instance is shared by every executor this object creates.
	 */
	private final JsonicParser mJsonicParser = new JsonicParser();

	InternalApi(Solvoria solvoria) {
		mSolvoria = solvoria;
	}
	
	/**
	 * Fetch the current user's graph data.
	 * @param callback Callback for handle response.
	 */
	public void graphMe(final AsyncResponseListener<GraphObject> callback) {
		String url = Constants.API_SERVER_URL + "graph/me";
		
		// When gzip is off, the Accept-Encoding value passed is null. When there is no OAuth
		// token, the Authorization value passed is also null.
		HttpRequester requester = new HttpRequester.Builder(url)
				.header(HttpHeader.NAME_USER_AGENT, HttpHeader.getValueUserAgent())
				.header(HttpHeader.NAME_ACCEPT_GZIP, HttpHeader.isAcceptGzip() ? HttpHeader.getValueAcceptGzip() : null)
				.header(HttpHeader.NAME_AUTHORIZE, HttpHeader.getValueAuthorize(mSolvoria))
				.create();
		HttpExecutor<GraphObject> executor = new HttpExecutor<GraphObject>(requester, mJsonicParser);
		
		// Sends a GET; the JSON reply is parsed as GraphObject and delivered to the callback.
		executor.get().executeAsync(GraphObject.class, callback);
	}
	
	/**
	 * Check bootstrap status.
	 * @param callback Callback for handle response.
	 */
	public void bootstrapStatus(final AsyncResponseListener<BootstrapStatus> callback) {
		String url = Constants.API_SERVER_URL + "bootstrap/status";
		
		HttpRequester requester = new HttpRequester.Builder(url)
				.header(HttpHeader.NAME_USER_AGENT, HttpHeader.getValueUserAgent())
				.header(HttpHeader.NAME_ACCEPT_GZIP, HttpHeader.isAcceptGzip() ? HttpHeader.getValueAcceptGzip() : null)
				.header(HttpHeader.NAME_AUTHORIZE, HttpHeader.getValueAuthorize(mSolvoria))
				.create();
		HttpExecutor<BootstrapStatus> executor = new HttpExecutor<BootstrapStatus>(requester, mJsonicParser);
		
		executor.get().executeAsync(BootstrapStatus.class, callback);
	}
	
	/**
	 * Do initial user data setup.
	 * @param callback Callback for handle response.
	 */
	public void bootstrapAssociate(final AsyncResponseListener<Response> callback) {
		// The public overload always sends myapp=true; the private overload is called only from
		// here.
		bootstrapAssociate(true, callback);
	}
	
	/**
	 * Do initial user data setup.
	 * @param callback Callback for handle response.
	 */
	private void bootstrapAssociate(boolean myapp, final AsyncResponseListener<Response> callback) {
		String url = Constants.API_SERVER_URL + "bootstrap/associate";
		HttpRequester requester = new HttpRequester.Builder(url)
				.header(HttpHeader.NAME_USER_AGENT, HttpHeader.getValueUserAgent())
				.header(HttpHeader.NAME_ACCEPT_GZIP, HttpHeader.isAcceptGzip() ? HttpHeader.getValueAcceptGzip() : null)
				.header(HttpHeader.NAME_AUTHORIZE, HttpHeader.getValueAuthorize(mSolvoria))
				.parameter("myapp", String.valueOf(myapp))
				.create();

		// The plain executor skips JSON parsing and passes the raw Response to the callback.
		PlainHttpExecutor executor = new PlainHttpExecutor(requester);
		executor.get().executeAsync(callback);
	}
	
	void getTicket(Solvoria solvoria, AsyncResponseListener<TicketResponse> callback) {
		String url = Constants.DAUTH_SERVER_URL + "ticket";
		
		// The solvoria argument is used here instead of mSolvoria, so a null argument fails with a
		// NullPointerException before any request is built.
		OAuthToken oauthToken = solvoria.getOAuthToken();
		
		// Unlike HttpHeader.getValueAuthorize, this sends "OAuth <accessToken>" without the
		// "_clientId" suffix, and the client id goes as a separate client_id parameter on a POST.
		HttpRequester requester = new HttpRequester.Builder(url)
				.header(HttpHeader.NAME_USER_AGENT, HttpHeader.getValueUserAgent())
				.header(HttpHeader.NAME_ACCEPT_GZIP, HttpHeader.isAcceptGzip() ? HttpHeader.getValueAcceptGzip() : null)
				.header(HttpHeader.NAME_AUTHORIZE, oauthToken != null ? "OAuth " + oauthToken.getAccessToken() : null)
				.parameter("client_id", solvoria.getClientId())
				.create();
		
		HttpExecutor<TicketResponse> executor = new HttpExecutor<TicketResponse>(requester, mJsonicParser);
		executor.post().executeAsync(TicketResponse.class, callback);
	}
	
	/**
	 * Log-in check.
	 * @param callback Callback for handle response.
	 */
	void login(final AsyncResponseListener<Response> callback) {
		// Uses the internal user agent and asks for HTML or text. No Authorization or
		// Accept-Encoding header is sent.
		String url = UrlBuilder.getAuthorizeBaseUrl() + "?" + UrlBuilder.buildAuthorizeQuery(0, null);
		
		HttpRequester requester = new HttpRequester.Builder(url)
				.header(HttpHeader.NAME_USER_AGENT, Solvoria.getUserAgentInternal())
				.header("Accept", "text/html,text/plain,*/*").setTrackRedirect(true)
				.create();
		
		PlainHttpExecutor executor = new PlainHttpExecutor(requester);
		executor.get().executeAsync(callback);
	}
	
	/**
	 * セッションチェックを行います。
	 * @param callback
	 */
	void ssolg(final AsyncResponseListener<SsolgResponse> callback) {
		String url = Constants.DSSO_SERVER_URL + "sso/_lg";
		// This session check sends only User-Agent, with no Authorization header.
		HttpRequester requester = new HttpRequester.Builder(url)
				.header(HttpHeader.NAME_USER_AGENT, HttpHeader.getValueUserAgent())
				.create();
		HttpExecutor<SsolgResponse> executor = new HttpExecutor<SsolgResponse>(requester, mJsonicParser);
		executor.get().executeAsync(SsolgResponse.class, callback);
	}
	
	/**
	 * SSO連携でaccess_tokenを取得するメソッドです。
	 * @param callback
	 */
	void ssocode(String token, String sig, final AsyncResponseListener<SsocodeResponse> callback) {
		String url = Constants.DSSO_SERVER_URL + "sso/_code";
		// The token and sig values are sent as request parameters on a POST, and the reply is
		// parsed as SsocodeResponse.
		HttpRequester requester = new HttpRequester.Builder(url)
				.header(HttpHeader.NAME_USER_AGENT, HttpHeader.getValueUserAgent())
				.parameter("token", token)
				.parameter("sig", sig)
				.create();
		HttpExecutor<SsocodeResponse> executor = new HttpExecutor<SsocodeResponse>(requester, mJsonicParser);
		executor.post().executeAsync(SsocodeResponse.class, callback);		
	}
	
	/**
	 * Amebameのapiをたたくメソッドです
	 */
	void api(String apiUrl, final AsyncResponseListener<SsocodeResponse> callback) {
		// The caller supplies the full URL. The reply is always parsed as SsocodeResponse,
		// whatever endpoint is called.
		String url = apiUrl;
		HttpRequester requester = new HttpRequester.Builder(url)
				.header(HttpHeader.NAME_USER_AGENT, HttpHeader.getValueUserAgent())
				.create();
		HttpExecutor<SsocodeResponse> executor = new HttpExecutor<SsocodeResponse>(requester, mJsonicParser);
		executor.get().executeAsync(SsocodeResponse.class, callback);
	}
	
	
}
