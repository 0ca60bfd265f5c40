/*
 * Gets, stores, checks and clears a Facebook OAuth access token on top of the shared token
 * handling in SolvoriaManagerImpl. A token is obtained either by a blocking POST to the token
 * endpoint or by exchanging a given token through a background GET task. In both cases the plain
 * `key=value&key=value` reply is parsed into a SolvoriaOAuthToken, with an absolute expiry in
 * milliseconds or -1 for none. The background task reports failure through the shared `error`
 * field, which setOAuthTokenByCode clears before starting the task and reads after waiting on it.
 * Deletion truncates the stored token file and removes Facebook cookies.
 */
package com.solvoria.android.sdk.common.sns.facebook;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.solvoria.android.sdk.common.core.SolvoriaConst;
import com.solvoria.android.sdk.common.core.SolvoriaManagerImpl;
import com.solvoria.android.sdk.common.core.SolvoriaOAuthToken;
import com.solvoria.android.sdk.common.exception.BadResponseCodeException;
import com.solvoria.android.sdk.common.exception.ServerCallException;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

class FacebookOAuthManager extends SolvoriaManagerImpl {

    private static final String TAG = FacebookOAuthManager.class.getSimpleName();

    /**
     * Used as the token file name by getOAuthTokenFileName, which deleteOAuthToken also goes
     * through.
     */
    private static final String OAUTH_TOKEN_FILE_NAME = "Facebook_OAuthToken";

    public FacebookOAuthManager(Context context) {
        super(context);
        // Passes the app id, secret and scope from FacebookConst to the base class once, at
        // construction.
        this.setOAuthClientInfo(FacebookConst.APP_ID,
                FacebookConst.APP_SECRET, FacebookConst.SCOPE);
    }

    @Override
    protected void sendOAuthTokenGetRequest(Map<String, String> parameterMap) {
        HttpPost method = new HttpPost(FacebookConst.API_ENDPOINT);
        try {
            LogUtil.d(TAG, "OAuthTokenURL >> " + String.valueOf(method.getURI()));
            HttpClient client = this.createHttpClient();

            // Sends the parameters form-encoded in the POST body rather than in the URL.
            method.setEntity(new UrlEncodedFormEntity(this.convertParameterMapToNameValuePairArray(parameterMap)));
            HttpResponse httpResponse = client.execute(method);
            try {
                if (httpResponse != null) {
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        HttpEntity entity = httpResponse.getEntity();
                        String responseStr = EntityUtils.toString(entity, "UTF-8");
                        // access_token=xxxxxxxxxxxxxx&expires=xxxxxxx
                        String[] response = responseStr.split("&");
                        if (1 < response.length) {
                            String accessToken = response[0];
                            // The value is everything after the first '='; if a segment has no
                            // '=', indexOf returns -1, so the whole segment is kept.
                            accessToken = accessToken.substring(
                                    accessToken.indexOf("=") + 1,
                                    accessToken.length());
                            String expireStr = response[1];
                            long expiresIn = Long.parseLong(expireStr
                                    .substring(
                                            expireStr.indexOf("=") + 1,
                                            expireStr.length()));
                            // Turns a relative lifetime in seconds into an absolute time in epoch
                            // milliseconds, e.g. `expires=5183999` gives now + 5,183,999,000 ms;
                            // the product is a long.
                            long expire = System.currentTimeMillis()
                                    + (1000 * expiresIn);
                            LogUtil.d(TAG, "access_token obtained");
                            LogUtil.d(TAG, "expires_in:" + expire);

                            SolvoriaOAuthToken oAuthToken = new SolvoriaOAuthToken(accessToken, null, expire);
                            this.setOAuthToken(oAuthToken);
                        } else if (1 == response.length) { // 有効期限なし
                            String accessToken = response[0];
                            accessToken = accessToken.substring(
                                    accessToken.indexOf("=") + 1,
                                    accessToken.length());
                            LogUtil.d(TAG, "access_token obtained");

                            // -1 is the marker isAvailableOAuthToken treats as a token that never
                            // expires.
                            SolvoriaOAuthToken oAuthToken = new SolvoriaOAuthToken(accessToken, null, -1);
                            // A null response falls through without setting a token or throwing,
                            // so the caller sees no error.
                            this.setOAuthToken(oAuthToken);
                        }
                    } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                        // 認証失敗
                        throw new UnauthorizedException("unauthorized");
                    } else {
                        throw new BadResponseCodeException(statusCode);
                    }

                }
            } catch (Exception e) {
                if (method != null) {
                    // Aborting releases the connection before the exception leaves; the outer
                    // catch then wraps it, so callers only ever see ServerCallException.
                    method.abort();
                }
                throw e;
            }
        } catch (Exception e) {
            throw new ServerCallException("server call failure: url="
                    + FacebookConst.API_ENDPOINT, e);
        }
    }

    /**
     * Written by GetOAuthRequestTokenTask on its worker thread and read by setOAuthTokenByCode
     * after task.get returns; null means the last exchange succeeded.
     */
    private Throwable error;

    /**
     * Performs the same token parsing as sendOAuthTokenGetRequest, but over GET with the
     * parameters in the query string, and stores failures in `error` instead of throwing.
     */
    private class GetOAuthRequestTokenTask extends
            AsyncTask<Map<String, String>, Void, Void> {
        private HttpGet method;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Map<String, String>... params) {
            try {
                // Only the first map passed to execute is used.
                String _reqUrl = URLEncodedUtils.format(convertParameterMapToNameValuePairArray(params[0]), "UTF-8");
                method = new HttpGet(FacebookConst.API_ENDPOINT + "?" + _reqUrl);

                // the query carries the client secret, so only the endpoint is logged
                LogUtil.d(TAG, "OAuthTokenURL >> " + FacebookConst.API_ENDPOINT);
                HttpClient client = createHttpClient();

                HttpResponse httpResponse = client.execute(method);
                try {
                    if (httpResponse != null) {
                        int statusCode = httpResponse.getStatusLine().getStatusCode();
                        // 3: debug log level
                        if (LogUtil.getLogLevel() == Log.DEBUG) {
                            LogUtil.d(TAG, "statusCode:" + statusCode);
                        }

                        if (statusCode == HttpStatus.SC_OK) {
                            HttpEntity entity = httpResponse.getEntity();
                            String responseStr = EntityUtils.toString(entity, "UTF-8");
                            // access_token=xxxxxxxxxxxxxx&expires=xxxxxxx
                            String[] response = responseStr.split("&");
                            if (1 < response.length) {
                                String accessToken = response[0];
                                accessToken = accessToken.substring(
                                        accessToken.indexOf("=") + 1,
                                        accessToken.length());
                                String expireStr = response[1];
                                long expiresIn = Long.parseLong(expireStr
                                        .substring(
                                                expireStr.indexOf("=") + 1,
                                                expireStr.length()));
                                long expire = System.currentTimeMillis()
                                        + (1000 * expiresIn);
                                LogUtil.d(TAG, "access_token obtained");
                                LogUtil.d(TAG, "expires_in:" + expire);

                                SolvoriaOAuthToken oAuthToken = new SolvoriaOAuthToken(accessToken, null, expire);
                                setOAuthToken(oAuthToken);
                            } else if (1 == response.length) { // 有効期限なし
                                String accessToken = response[0];
                                accessToken = accessToken.substring(
                                        accessToken.indexOf("=") + 1,
                                        accessToken.length());
                                LogUtil.d(TAG, "access_token obtained");

                                SolvoriaOAuthToken oAuthToken = new SolvoriaOAuthToken(accessToken, null, -1);
                                setOAuthToken(oAuthToken);
                            }
                        } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                            // 認証失敗
                            throw new UnauthorizedException("unauthorized");
                        } else {
                            throw new BadResponseCodeException(statusCode);
                        }

                    }
                } catch (Exception e) {
                    if (method != null) {
                        method.abort();
                    }
                    // The original exception is kept unwrapped here, while failures outside the
                    // response handling are wrapped in ServerCallException below.
                    error = e;
                }
            } catch (Exception e) {
                error = new ServerCallException("server call failure: url="
                        + FacebookConst.API_ENDPOINT, e);
            }
            // Always returns null; success is signalled only by setOAuthToken having been called
            // and `error` staying null.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

    }

    @Override
    public void setOAuthTokenByCode(String code) {
        // Builds a fb_exchange_token grant, so `code` is expected to be an existing token to
        // exchange rather than an authorization code.
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("client_id", getClientId());
        parameterMap.put("client_secret", getClientSecret());
        parameterMap.put("grant_type", "fb_exchange_token");
        parameterMap.put("fb_exchange_token", code);

        // Cleared before starting so a failure from an earlier call cannot be reported for this
        // one.
        error = null;
        GetOAuthRequestTokenTask task = new GetOAuthRequestTokenTask();
        task.execute(parameterMap);

        try {
            // Blocks the calling thread for at most API_TIMEOUT milliseconds; a timeout, interrupt
            // or task failure becomes UnauthorizedException.
            task.get(SolvoriaConst.API_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            LogUtil.e(TAG, "GetOAuthRequestTokenTask Error occured.", e);
            throw new UnauthorizedException("Fail to get token.", e);
        }
        // Reached only after the task finished within the timeout, so `error` holds this run's
        // outcome.
        if (error != null) {
            LogUtil.e(TAG, "error:" + error.getMessage(), error);
            throw new UnauthorizedException("Fail to get token.", error);
        }
    }

    @Override
    public boolean isAvailableOAuthToken() {
        boolean ret = false;
        SolvoriaOAuthToken oAuthToken = this.getOAuthToken();
        if (null == oAuthToken) {
            LogUtil.d(TAG, "トークン情報が取得できませんでした。");
            return false;
        }
        // -1 means no expiry. Otherwise the token is valid until the stored time is strictly
        // passed: an expire equal to the current millisecond still counts as available.
        if (-1 == oAuthToken.getExpire()) {
            ret = true;
        } else if (oAuthToken.getExpire() < System.currentTimeMillis()) {
            LogUtil.d(TAG, "トークンの有効期限が切れています。");
        } else {
            ret = true;
        }

        return ret;
    }

    public void setToken(SolvoriaOAuthToken oAuthToken){
        // Stores a token obtained elsewhere, e.g. from the implicit-flow redirect built by
        // buildAuthorizeUri, without any request.
        super.setOAuthToken(oAuthToken);
    }


    @Override
    protected String getOAuthTokenFileName() {
        return OAUTH_TOKEN_FILE_NAME;
    }

    @Override
    protected void setOAuthHeader(HttpMessage method) {
        // Dereferences the stored token without a null check, so a token must already be set
        // before any signed request.
        method.setHeader(new BasicHeader("Authorization", "OAuth "
                + getOAuthToken().getAccessToken()));
    }

    @Override
    protected void invalidateFileAndCookie(List<String> fileNameList) {
        // Each file is opened with MODE_PRIVATE and no append flag, which truncates it to zero
        // length. This empties the stored token while leaving the file in place.
        Context oauthTokenFileAccessContext = this.context;
        for(String fileName : fileNameList){
            OutputStream os = null;
            try {
                os = oauthTokenFileAccessContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                os.flush();
            } catch (IOException e) {
                // A failure on one file is only logged, and the loop goes on to the next file and
                // then to the cookie removal.
                LogUtil.d(TAG, "ファイルの無効化に失敗しました", e);
            } finally {
                IOUtil.closeQuietly(os);
            }
        }
        // Clears cookies for both the desktop and mobile Facebook hosts, in bare and
        // scheme-prefixed forms, so a later login cannot reuse a browser session.
        CookieUtil.removeCookies(this.context, new String[]{"facebook.com", "http://facebook.com/",
                "https://facebook.com/", "m.facebook.com", "http://m.facebook.com/", "https://m.facebook.com/"});
    }

    /**
     * Returns true only when the Graph `/me` call answers 200. Any other status is logged with its
     * body, and any exception aborts the request and returns false.
     */
    private boolean checkProfile() {
        boolean ret = false;
        String url = FacebookConst.GRAPH_ENDPOINT_URL + "/me?fields=id";
        HttpGet method = new HttpGet(url);
        try {
            HttpClient client = this.createHttpClient();
            HttpProtocolParams.setContentCharset(client.getParams(), "UTF-8");

            SolvoriaOAuthToken oAuthToken = this.getOAuthToken();
            // Without a stored token the request goes out unsigned and is expected to fail with a
            // non-200 status.
            if (oAuthToken != null) {
                method.setHeader(new BasicHeader("Authorization", "OAuth " + oAuthToken.getAccessToken()));
            }

            HttpResponse response = client.execute(method);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                LogUtil.d(TAG, "応答ステータス" + statusCode);
                LogUtil.d(TAG, "応答内容" + EntityUtils.toString(entity, "UTF-8"));
            } else {
                ret = true;
            }
        } catch (Exception e) {
            if (method != null) {
                method.abort();
            }
        }
        return ret;
    }

    public Uri buildAuthorizeUri() {

        // Builds an implicit-flow URL: response_type=token makes Facebook return the token in the
        // redirect rather than a code. appendQueryParameter percent-encodes each value, so the
        // redirect URL and scope can contain reserved characters.
        return Uri.parse(FacebookConst.AUTHORIZE_URL).buildUpon()
                .appendQueryParameter("client_id", FacebookConst.APP_ID)
                .appendQueryParameter("redirect_uri", FacebookConst.REDIRECT_URL)
                .appendQueryParameter("display", "touch")
                .appendQueryParameter("scope", FacebookConst.SCOPE)
                .appendQueryParameter("response_type", "token")
                .build();
    }

    @Override
    public void deleteOAuthToken() {
        // Only this manager's token file is listed. invalidateFileAndCookie also clears the
        // Facebook cookies, so deleting the token logs the web session out too.
        List<String> fileNameList = new ArrayList<String>();
        fileNameList.add(getOAuthTokenFileName());
        invalidateFileAndCookie(fileNameList);
    }
}
