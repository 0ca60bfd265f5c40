/*
 * Sends GET, POST, PUT, DELETE and multipart POST requests through one static Apache HttpClient,
 * and every instance shares its connection pool, cookie store and credentials. A caller fills a
 * Builder with URL, headers, parameters, files, charset and an optional RpcSerializer, and
 * create() passes these to a new requester. Each request method builds the matching Apache request
 * and hands it to executeHttpRequest. That method applies the Builder headers, may swap in a
 * redirect-tracking client, runs the call and wraps the result in Response, turning protocol, I/O
 * and runtime failures into HttpRequestException. The static cookie and authorization helpers
 * change state that all later requests see.
 */
package com.solvoria.android.sdk.common.http;

import android.util.Log;

import com.solvoria.android.sdk.common.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

/**
 * Builds one HTTP call from a Builder; every instance sends through the single shared static
 * client, so cookies and credentials set here apply to all requests.
 */
public class HttpRequester {

	/**
	 * TAG and DEBUG are declared above sHttpClient, and static initializers run in textual order,
	 * so createHttpClient can already log with both while it builds the shared client.
	 */
	public static final String TAG = HttpRequester.class.getSimpleName();
	public static final boolean DEBUG = Config.IS_DEBUG;
	
    /**
     * The fields below take the Builder's map references as they are, not copies, so changing the
     * Builder after create() still changes what this requester sends.
     */
    private final String url;
    private Map<String, String> headers;
    private Map<String, String> params;
    private Map<String, File> files;
    /**
     * Charset for decoding response bodies that declare none; the constructor fills in UTF-8 when
     * the Builder gave null.
     */
    private String defaultCharset;
    /**
     * When true, executeHttpRequest collects redirect URLs into a list that is handed to Response.
     */
    private boolean isTrackRedirect;
    /**
     * May be null here; post, put and multipartpost store their default serializer in this field,
     * so a later call on the same instance reuses that serializer.
     */
    private RpcSerializer rpcSerializer;
    
    // 全リクエストで共有するHttpClient
    private static HttpClient sHttpClient = createHttpClient(Config.CONNECTION_TIMEOUT, Config.SOCKET_TIMEOUT);
    /**
     * Last request this instance handed to a client; it is null until a request method runs, and
     * until then abortHttpRequest does nothing.
     */
    private HttpRequestBase mCurrentHttpRequest;

    /**
     * 認証文字列を追加する
     * @param host 認証対象のホスト名
     * @param port 認証対象のポート
     * @param user ユーザー名
     * @param pass パスワード
     */
    public static void setBasicAuthorize(String host, int port, String user, String pass) {
        // The credentials go into the shared client's provider, scoped to exactly this host and
        // port, so any later request to that pair can answer an authentication challenge with
        // them, including redirect-tracking clients, which share the provider.
        UsernamePasswordCredentials cred = new UsernamePasswordCredentials(user, pass);
        AuthScope scope = new AuthScope(host, port);
        ((DefaultHttpClient) sHttpClient).getCredentialsProvider().setCredentials(scope, cred);
    }

    /**
     * (エンドポイントに対しcookieで認証が必要な場合のみ)
     * 認証時のcookieをセットする
     */
    public static void setCookie(List<BasicClientCookie> cookies) {
        // A null or empty list leaves the store unchanged.
        if (cookies != null && !cookies.isEmpty()) {
             CookieStore cookieStore = ((DefaultHttpClient) sHttpClient).getCookieStore();
             for (BasicClientCookie freshCookie : cookies) {
                 cookieStore.addCookie(freshCookie);
                 if(DEBUG){
                     Log.d(TAG, "add cookie domain = " + freshCookie.getDomain() + ", path = " + freshCookie.getPath() + ", name " + freshCookie.getName() + ", value = " + freshCookie.getValue());
                 }
             }
             ((DefaultHttpClient) sHttpClient).setCookieStore(cookieStore);
         }
    }

    /**
     * cookie を取得する
     * @return
     */
    public static List<Cookie> getCookie() {
        // Reads the shared store, so the result includes cookies set here and any that earlier
        // responses stored, from every requester.
        return ((DefaultHttpClient) sHttpClient).getCookieStore().getCookies();
    }

    /**
     * cookieを削除する
     */
    public static void removeAllCookie(){
        // Clearing the shared store drops cookies for every requester, not just this one; the same
        // store object is kept and set back.
        CookieStore cookieStore = ((DefaultHttpClient) sHttpClient).getCookieStore();
        cookieStore.clear();
        ((DefaultHttpClient) sHttpClient).setCookieStore(cookieStore);
    }
    
    ////////////////////////////////////////////////////////////////////////////////////
	//		http通信系
	////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * httpClientを生成する
     * @param connectionTimeout
     * @param socketTimeout
     * @return
     */
    private static final DefaultHttpClient createHttpClient(int connectionTimeout, int socketTimeout) {
        // Create and initialize scheme registry
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only the http and https schemes are registered, with ports 80 and 443 used when a URL
        // names none.
        PlainSocketFactory regFactory = PlainSocketFactory.getSocketFactory();
        schemeRegistry.register(new Scheme("http", regFactory, 80));
        SSLSocketFactory sslFactory = SSLSocketFactory.getSocketFactory();
        schemeRegistry.register(new Scheme("https", sslFactory, 443));

        HttpParams params = createHttpParams(connectionTimeout, socketTimeout);
        HttpClientParams.setRedirecting(params, true);      // リダイレクトを有効にする

        // スレッドセーブ版を利用
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        if(DEBUG){
            Log.d(TAG, "createHttpParams : connectionTimeout = " + connectionTimeout + ", socketTimeout = " + socketTimeout);
        }
        // The thread-safe manager lets many HttpRequester instances, possibly on different
        // threads, share this one client and its connection pool.
        return new DefaultHttpClient(manager, params);
    }

    /**
     * Http通信の設定をまとめたもの
     * @param connectionTimeout
     * @param socketTimeout
     * @return
     */
    private static final HttpParams createHttpParams(int connectionTimeout, int socketTimeout) {
        // Both timeouts are in milliseconds, and in this API a value of zero means waiting without
        // limit.
        HttpParams params = new BasicHttpParams();

        // With stale checking off, a pooled connection is reused without first probing whether the
        // server closed it; executeHttpRequest calls closeExpiredConnections before each send.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);    // Timeout until a connection is established.
        HttpConnectionParams.setSoTimeout(params, socketTimeout);    // Timeout for waiting for data since the last packet.
        HttpConnectionParams.setSocketBufferSize(params, 8192);    // Socket Buffer size 8k

        return params;
    }


    /**
     * Collects request settings; every setter returns the same Builder for chaining, and each
     * create() call gives a new requester that shares this Builder's maps.
     */
    public static class Builder {

        private final String url;
        private Map<String, String> headers;
        private Map<String, String> params;
        private Map<String, File> files;
        private String defaultCharset;
        private RpcSerializer rpcSerializer;
        private boolean isTrackRedirect = false;
        /**
         * 環境固有のリクエストヘッダー情報をセットする
         * ex) Accept-Language, User-Agent
         * @param url
         */
        public Builder(String url) {
            // Calling acceptLanguage here also creates the headers map, which header(Map) relies
            // on because it never creates one; a Japanese default locale sends Accept-Language:
            // ja, while an empty language string is dropped by header's filter.
            this.url = url;
            acceptLanguage(Locale.getDefault().getLanguage());
        }

        /**
         * A null serializer leaves each request method's own default in place.
         */
        public Builder setRpcSerializer(RpcSerializer serializer){
            this.rpcSerializer = serializer;
            return this;
        }

        public Builder userAgent(String ua) {
            header("User-Agent", ua);
            return this;
        }

        public Builder acceptLanguage(String ua) {
            header("Accept-Language", ua);
            return this;
        }

        public Builder acceptEncodingGzip(){
            header("Accept-Encoding", "gzip, deflate");
            return this;
        }

        public Builder header(String key, String value) {
            // The map is created on the first call even if the pair below is then rejected.
            if (headers == null) {
                headers = new HashMap<String, String>();
            }

            // Null or empty keys and values are ignored, and a repeated key keeps the last value,
            // so calling userAgent twice sends only the second string.
            if(key != null && !"".equals(key) && value != null && !"".equals(value)){
                headers.put(key, value);
            }
            return this;
        }

        /**
         * 共通のリクエストヘッダーを反映
         * @param defaultHeaders
         * @return
         */
        public Builder header(Map<String, String> defaultHeaders){
            // Entries are copied without the empty-value filter and replace any same-named header
            // already set, such as the Accept-Language the constructor added.
            if(defaultHeaders != null){
                headers.putAll(defaultHeaders);
            }
            return this;
        }

        public Builder parameter(String key, String value) {
            if (params == null) {
                params = new HashMap<String, String>();
            }
            // Same filtering as header: parameter("q", "") adds nothing, so an empty value is
            // never sent.
            if(key != null && !"".equals(key) && value != null && !"".equals(value)){
                params.put(key, value);
            }
            return this;
        }

        public Builder parameter(String key, boolean value) {
            // Booleans become "true" or "false" and always pass the empty check.
            return parameter(key, String.valueOf(value));
        }

        public Builder parameter(String key, int value) {
            // A converted number is never empty, so parameter("page", 0) is kept as "0".
            return parameter(key, String.valueOf(value));
        }

        public Builder parameter(String key, long value) {
            return parameter(key, String.valueOf(value));
        }

        public Builder parameter(String key, File file) {
            if (files == null) {
                files = new HashMap<String, File>();
            }
            // A null file is dropped here; whether the file exists is checked later, in
            // MultipartSerializer.
            if(key != null && !"".equals(key) && file != null){
                files.put(key, file);
            }
            return this;
        }

        public Builder parameter(Map<String, String> nameAndValues) {
            if (params == null) {
                params = new HashMap<String, String>();
            }

            // Unlike the single-pair form, entries from the map are not checked for null or empty
            // keys or values.
            if(nameAndValues != null){
                params.putAll(nameAndValues);
            }
            return this;
        }

        public Builder defaultCharset(String charset) {
            // Null is allowed and becomes UTF-8 when the requester is created.
            defaultCharset = charset;
            return this;
        }

        /**
         * リダイレクション先のurlを取得するかを指定する
         * @param setting
         * @return
         */
        public Builder setTrackRedirect(boolean setting){
            this.isTrackRedirect = setting;
            return this;
        }

        public HttpRequester create() {
            return new HttpRequester(this);
        }
    }

    // //////////////////////////////////////////////

    private HttpRequester(Builder builder) {
        // headers, params and files may each still be null if the matching setter was never
        // called; get, executeHttpRequest and MultipartSerializer check for null before using
        // them.
        this.url = builder.url;
        this.headers = builder.headers;
        this.params = builder.params;
        this.files = builder.files;
        this.defaultCharset = (builder.defaultCharset != null) ? builder.defaultCharset
                : "UTF-8";
        this.isTrackRedirect = builder.isTrackRedirect;
        this.rpcSerializer = builder.rpcSerializer;
    }

    /**
     * GET
     * @return
     */
    Response get() throws HttpRequestException{
        HttpRequestBase httpRequest = null;
        
        // Absent or empty params give the bare URL; otherwise each entry becomes an encoded pair,
        // so {q=a b} gives url?q=a+b. The query is always encoded as UTF-8, whatever
        // defaultCharset is, and pair order follows the HashMap.
        if (params != null && !params.isEmpty()){
            List<NameValuePair> qparams = new ArrayList<NameValuePair>();
            for(Entry<String, String> entry : params.entrySet()) {
                qparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            
            // クエリの作成
            String query = URLEncodedUtils.format(qparams, "UTF-8");
            HttpGet httpGet = new HttpGet(url + "?" +query);
            httpRequest = httpGet;
            
            
        }else{
            HttpGet httpGet = new HttpGet(url);
            httpRequest = httpGet;
        }
        
        return executeHttpRequest(httpRequest);
    }

    /**
     * シリアライザ付き
     * @return
     */
    Response post() throws HttpRequestException{
        // Content-Type is set from the serializer, but executeHttpRequest later applies the
        // Builder headers with setHeader, so a Content-Type given to the Builder replaces it.
        HttpPost httpRequest = new HttpPost(url);

        // デフォルトのシリアライザ指定がなければ、NameValuePairをつかう
        if(rpcSerializer == null){
            rpcSerializer = new NameValuePairSerializer();
        }
        // params and files go to the serializer as they are, possibly null; a null entity means
        // the request has no body.
        HttpEntity entity = rpcSerializer.getEntity(params, files);
        
        if(entity != null) {
            httpRequest.setEntity(entity);
        }

        // ヘッダーの指定
        httpRequest.setHeader("Content-Type", rpcSerializer.getContentType());
        return executeHttpRequest(httpRequest);
    }
    
    Response put() throws HttpRequestException {
        // Same steps as post; only the HTTP method differs.
        HttpPut httpRequest = new HttpPut(url);

        // デフォルトのシリアライザ指定がなければ、NameValuePairをつかう
        if(rpcSerializer == null){
            rpcSerializer = new NameValuePairSerializer();
        }
        HttpEntity entity = rpcSerializer.getEntity(params, files);
        
        if(entity != null) {
            httpRequest.setEntity(entity);
        }

        // ヘッダーの指定
        httpRequest.setHeader("Content-Type", rpcSerializer.getContentType());
        return executeHttpRequest(httpRequest);
    }
    
    Response delete() throws HttpRequestException {
        // No query or body is built from params or files; only the URL, this fixed Content-Type
        // and the Builder headers are sent.
        HttpDelete httpRequest = new HttpDelete(url);
        
        httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        
        return executeHttpRequest(httpRequest);
    }

    /**
     * MultipartファイルをPOSTする.
     * シリアライザ指定がなければ、ファイルのContent-Typeを application/octet-stream とする
     * @return
     */
    Response multipartpost() throws HttpRequestException{
        // Unlike post, no Content-Type header is set here, so the body's type comes from the
        // multipart entity itself; the octet-stream default only labels each file part.
        HttpPost httpRequest = new HttpPost(url);

        // デフォルトのシリアライザ指定がなければ、application/octet-streamのMultipartSerializerをつかう
        if(rpcSerializer == null){
            rpcSerializer = new MultipartSerializer("application/octet-stream");
        }
        HttpEntity entity = rpcSerializer.getEntity(params, files);
        if(entity != null){
            httpRequest.setEntity(entity);
        }

        return executeHttpRequest(httpRequest);
    }

    /**
     * 現在のHTTPリクエストを中断する.
     */
    void abortHttpRequest() {
        // The field is assigned before execute is called, so a request still in flight can be aborted.
        if(mCurrentHttpRequest != null){
            // Failures from abort are caught and only logged in debug builds, so callers need no
            // error handling around it.
            try{
                mCurrentHttpRequest.abort();
            }catch(Exception e){
                if(DEBUG){
                    Log.d(TAG, "cant abort current HttpRequest " +  e);
                }
            }
        }
    }


    /**
     * http 通信を実行する
     * @param httpRequest
     * @return
     */
    private Response executeHttpRequest(HttpRequestBase httpRequest) throws HttpRequestException {

        if(DEBUG){
            Log.d(TAG, "executing HttpRequest for: " + httpRequest.getURI().toString());
        }

        if(DEBUG){
            // Cookie values go to the log only in debug builds.
            this.showCookies();
        }

        // Builder headers are applied last, after each method's own headers, and setHeader
        // replaces any header of the same name already on the request.
        if (headers != null && headers.size() > 0) {
            Iterator<Entry<String, String>> entryItr = headers.entrySet().iterator();
            while (entryItr.hasNext()) {
                Entry<String, String> entry = entryItr.next();
                httpRequest.setHeader(entry.getKey(), entry.getValue());
                if(DEBUG){
                    Log.d(TAG, "headers :" + entry.getKey() + " : " + entry.getValue());
                }
            }
        }

        HttpResponse httpResponse = null;
        Response response = null;
        try {
            // A fresh context for each call keeps per-execution attributes apart between requests.
            BasicHttpContext localContext = new BasicHttpContext();

            // Pooled connections whose keep-alive has expired are closed before each send, since
            // stale checking is disabled in the shared params.
            sHttpClient.getConnectionManager().closeExpiredConnections();
            // Stays null unless redirect tracking is on, and Response.getRedirectUrlList returns
            // exactly this value.
            ArrayList<String> urlList = null;
            
            // The handler is installed on a per-request client that shares the connection manager,
            // credentials and cookies, so other requests keep the shared client's handler.
            HttpClient client = sHttpClient;
            if(this.isTrackRedirect){
                urlList = new ArrayList<String>();
                CustomRedirectHandler customRedirectHandler = new CustomRedirectHandler(urlList);
                // Sharing the manager and params gives the tracking client the same pool, timeouts
                // and redirect setting; sharing the provider and store lets credentials and
                // cookies set through the static helpers apply to it too.
                DefaultHttpClient trackingClient = new DefaultHttpClient(sHttpClient.getConnectionManager(), sHttpClient.getParams());
                trackingClient.setCredentialsProvider(((DefaultHttpClient) sHttpClient).getCredentialsProvider());
                trackingClient.setCookieStore(((DefaultHttpClient) sHttpClient).getCookieStore());
                trackingClient.setRedirectHandler(customRedirectHandler);
                client = trackingClient;
            }
            // Assigned before execute, so abort can interrupt a request that is still in flight.
            mCurrentHttpRequest = httpRequest;
            // execute blocks until a response arrives or a timeout or abort ends the call,
            // following redirects itself because redirecting is enabled in the shared params.
            httpResponse = client.execute(httpRequest, localContext);
            try {
                // Response reads the body as text or a bitmap while it is built; a ParseException
                // from that is wrapped like the I/O errors below.
                response = new Response(httpResponse, this.defaultCharset, urlList);
            } catch (ParseException e) {
                throw new HttpRequestException(e);
            }
        } catch (ClientProtocolException e) {
            throw new HttpRequestException(e);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        } catch (RuntimeException e) {
        	// Other runtime failures are wrapped with the request URL in the message;
        	// ClientProtocolException is caught before IOException because it is a subclass of it.
        	throw new HttpRequestException("URL=" + httpRequest.getURI().toString(), e);
        }
        return response;
    }

    /**
     * cookieを表示する
     */
    private void showCookies(){
        // Reads the shared store, so it lists cookies from every requester, with their values.
        List<Cookie> cookie = ((DefaultHttpClient) sHttpClient).getCookieStore().getCookies();
        for (Cookie freshCookie:cookie){
            Log.d(TAG, "cookie domain = " + freshCookie.getDomain() + ", path = " + freshCookie.getPath() + ", name " + freshCookie.getName() + ", value = " + freshCookie.getValue());
        }
    }
}
