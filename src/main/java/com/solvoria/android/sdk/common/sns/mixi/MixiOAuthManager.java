/*
 * Talks to the mixi OAuth server on top of SolvoriaManagerImpl. It builds the authorize URL,
 * trades an authorization code for tokens and stores them with setOAuthToken. It also signs
 * requests with the access token and, on logout, empties the token file and removes the mixi
 * cookies. setOAuthTokenByCode runs the token POST in GetOAuthRequestTokenTask on a background
 * thread, waits for it, and then checks the shared error field the task fills on failure.
 * sendOAuthTokenGetRequest sends the same POST inline and throws instead.
 */
package com.solvoria.android.sdk.common.sns.mixi;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.solvoria.android.sdk.common.core.SolvoriaConst;
import com.solvoria.android.sdk.common.core.SolvoriaManagerImpl;
import com.solvoria.android.sdk.common.core.SolvoriaOAuthToken;
import com.solvoria.android.sdk.common.exception.BadResponseCodeException;
import com.solvoria.android.sdk.common.exception.ServerCallException;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;
import com.solvoria.android.sdk.common.util.ClassUtil;
import com.solvoria.android.sdk.common.util.CookieUtil;
import com.solvoria.android.sdk.common.util.IOUtil;
import com.solvoria.android.sdk.common.util.LogUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.arnx.jsonic.JSON;

import org.apache.http.HttpEntity;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

/**
 * OAuth認証をするためのユーティリティ
 */
class MixiOAuthManager extends SolvoriaManagerImpl {

    private static final String TAG = MixiOAuthManager.class.getSimpleName();

    private static final String OAUTH_TOKEN_FILE_NAME = "mixi_OAuthToken";

    private Throwable error;

    public MixiOAuthManager(Context context) {
        super(context);
        // Registers the consumer key, secret and scope from MixiConst, and getClientId and
        // getClientSecret later supply them to the token request.
        this.setOAuthClientInfo(MixiConst.CONSUMER_KEY, MixiConst.CONSUMER_SECRET, MixiConst.SCOPE);
    }

    public Uri buildAuthorizeUri() {
        // The query gets client_id, response_type=code and scope. The dialog then watches for the
        // redirect to MixiConst.REDIRECT_URL that carries the code.
        return Uri.parse(MixiConst.AUTHORIZE_URL).buildUpon()
                .appendQueryParameter("client_id", MixiConst.CONSUMER_KEY)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("scope", MixiConst.SCOPE)
                .build();
    }

    @Override
    public void setOAuthTokenByCode(String code) {
        // These fields become the URL-encoded POST body sent by the task.
        Map<String, String> parameterMap = new HashMap<String, String>();

        // アクセストークン取得時のパラメータ（Authorization code）
        parameterMap.put("grant_type", "authorization_code");
        parameterMap.put("client_id", this.getClientId());
        parameterMap.put("client_secret", this.getClientSecret());
        parameterMap.put("code", code);
        parameterMap.put("redirect_uri", MixiConst.REDIRECT_URL);

        // Cleared before each run, so an error left from an earlier call is not thrown again.
        this.error = null;
        GetOAuthRequestTokenTask task = new GetOAuthRequestTokenTask();

        task.execute(parameterMap);
        try {
            // Waits at most SolvoriaConst.API_TIMEOUT milliseconds, and a timeout or interruption
            // becomes an UnauthorizedException.
            task.get(SolvoriaConst.API_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            LogUtil.e(TAG, "GetOAuthRequestTokenTask Error occured.", e);
            throw new UnauthorizedException("Fail to get token.", e);
        }

        // Failures inside the task are stored rather than thrown, so they are thrown here wrapped
        // in an UnauthorizedException.
        if(this.error != null) {
            LogUtil.e(TAG, "error", this.error);
            throw new UnauthorizedException("Fail to get token.", this.error);
        }
    }

    @Override
    public void deleteOAuthToken() {
        List<String> fileNameList = new ArrayList<String>();
        // Only the mixi token file is passed on for invalidation.
        fileNameList.add(this.getOAuthTokenFileName());
        invalidateFileAndCookie(fileNameList);
    }

    @Override
    protected void sendOAuthTokenGetRequest(Map<String, String> parameterMap) {
        HttpPost method = new HttpPost(MixiConst.API_ENDPOINT);

        try {
            // クライアント作成
            HttpClient client = createHttpClient();

            // リクエスト作成
            method.setEntity(new UrlEncodedFormEntity(convertParameterMapToNameValuePairArray(parameterMap)));

            // リクエスト送信
            HttpResponse response = client.execute(method);
            if ( response != null) {
                try {
                    //ちゃんとレスポンスコード確認
                    int statusCode = response.getStatusLine().getStatusCode();
                    // A 401 becomes an UnauthorizedException and any other non-200 code a
                    // BadResponseCodeException. The outer catch then wraps both in a
                    // ServerCallException.
                    if(statusCode != HttpStatus.SC_OK) {
                        if(statusCode == HttpStatus.SC_UNAUTHORIZED) {
                            //認証エラーはそのまま返す
                            throw new UnauthorizedException("unauthorized");
                        } else {
                            throw new BadResponseCodeException(statusCode);
                        }
                    }

                    HttpEntity entity = response.getEntity();
                    @SuppressWarnings("unchecked")
                    Map<String, Object> jsonMap = (Map<String, Object>)JSON.decode(EntityUtils.toString(entity, "UTF-8"));

                    //Mixi用にtokenの構造体に変換
                    String accessToken = ClassUtil.adjustObjectType(jsonMap.get("access_token"), String.class);
                    String refreshToken = ClassUtil.adjustObjectType(jsonMap.get("refresh_token"), String.class);
                    long expire = ClassUtil.adjustObjectType(jsonMap.get("expires_in"), Long.class);
                    // expires_in is in seconds, so a value of 3600 gives an expiry time of now
                    // plus 3,600,000 ms.
                    long expireMillis = System.currentTimeMillis() + (expire * 1000);
                    SolvoriaOAuthToken token = new SolvoriaOAuthToken(accessToken, refreshToken, expireMillis);

                    //mixiのトークンを保持
                    this.setOAuthToken(token);

                } catch (Exception e) {
                    if (method != null) {
                        // Aborts the request on the open connection before the exception is thrown
                        // again.
                        method.abort();
                    }
                    throw e;
                }
            }
        } catch (Exception e) {
            // Every failure here, a 401 included, comes out as a ServerCallException naming the
            // endpoint. A null response stores nothing and returns normally.
            throw new ServerCallException("server call failure: url=" + MixiConst.API_ENDPOINT, e);
        }
    }

    @Override
    protected String getOAuthTokenFileName() {
        return OAUTH_TOKEN_FILE_NAME;
    }

    @Override
    protected void invalidateFileAndCookie(List<String> fileNameList) {
        Context oauthTokenFileAccessContext = this.context;
        for(String fileName : fileNameList) {
            OutputStream os = null;
            try {
                // Opening the file for writing with MODE_PRIVATE truncates it, so the flush leaves
                // an empty token file instead of deleting it.
                os = oauthTokenFileAccessContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                os.flush();
            } catch (IOException e) {
                // A failure on one file is only logged, and the loop goes on to the next file.
                LogUtil.d(TAG, "ファイルの無効化に失敗しました", e);
            } finally {
                IOUtil.closeQuietly(os);
            }
        }

        //Cookieの無効化
        CookieUtil.removeCookies(this.context, new String[] {"mixi.jp", "http://mixi.jp"});
    }

    @Override
    protected void setOAuthHeader(HttpMessage method) {
        method.setHeader(new BasicHeader("Authorization", "OAuth " + this.getOAuthToken().getAccessToken()));
    }

    /**
     * OAuth認証の処理
     */
    private class GetOAuthRequestTokenTask extends AsyncTask<Map<String, String>, Void, Void> {

        private HttpPost method;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Map<String, String>... params) {
            // Each run posts params[0], the map built in setOAuthTokenByCode, to the token
            // endpoint.
            HttpPost method = new HttpPost(MixiConst.API_ENDPOINT);

            try {
                // クライアント作成
                HttpClient client = createHttpClient();

                // リクエスト作成
                method.setEntity(new UrlEncodedFormEntity(convertParameterMapToNameValuePairArray(params[0])));

                // リクエスト送信
                HttpResponse response = client.execute(method);
                if ( response != null) {
                    try {
                        //ちゃんとレスポンスコード確認
                        int statusCode = response.getStatusLine().getStatusCode();
                        // Status handling matches sendOAuthTokenGetRequest, except that a 401 is
                        // stored as the UnauthorizedException itself and not wrapped.
                        if(statusCode != HttpStatus.SC_OK) {
                            if(statusCode == HttpStatus.SC_UNAUTHORIZED) {
                                //認証エラーはそのまま返す
                                throw new UnauthorizedException("unauthorized");
                            } else {
                                throw new BadResponseCodeException(statusCode);
                            }
                        }

                        HttpEntity entity = response.getEntity();
                        @SuppressWarnings("unchecked")
                        Map<String, Object> jsonMap = (Map<String, Object>)JSON.decode(EntityUtils.toString(entity, "UTF-8"));

                        //Mixi用にtokenの構造体に変換
                        String accessToken = ClassUtil.adjustObjectType(jsonMap.get("access_token"), String.class);
                        String refreshToken = ClassUtil.adjustObjectType(jsonMap.get("refresh_token"), String.class);
                        long expire = ClassUtil.adjustObjectType(jsonMap.get("expires_in"), Long.class);
                        // Same seconds-to-milliseconds step as the inline request: 3600 becomes
                        // now plus 3,600,000.
                        long expireMillis = System.currentTimeMillis() + (expire * 1000);
                        SolvoriaOAuthToken token = new SolvoriaOAuthToken(accessToken, refreshToken, expireMillis);

                        //mixiのトークンを保持
                        setOAuthToken(token);

                    } catch (Exception e) {
                        if (method != null) {
                            method.abort();
                        }
                        // The exception is kept in the manager's error field for
                        // setOAuthTokenByCode to throw after get() returns.
                        error = e;
                    }
                }
            } catch (Exception e) {
                // Failures in client creation, entity encoding or the network call are wrapped in
                // a ServerCallException before being stored.
                error = new ServerCallException("server call failure: url=" + MixiConst.API_ENDPOINT, e);
            }

            // The result is always null. Success shows only as a stored token with the error field
            // still null.
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
        }
    }
}
