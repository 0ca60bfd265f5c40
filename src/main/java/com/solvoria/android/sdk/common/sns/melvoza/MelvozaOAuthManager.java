/*
 * Manages OAuth 2.0 login for one provider on top of SolvoriaManagerImpl: it builds the authorize
 * URI, shows an authorize dialog on the main thread, and exchanges codes or refresh tokens for a
 * stored SolvoriaOAuthToken. Token requests run in an AsyncTask. The calling thread blocks on that
 * task for up to SolvoriaConst.API_TIMEOUT ms, and any failure comes back as
 * UnauthorizedException. After a code exchange succeeds, a profile request runs through the
 * inherited sendGetRequest and stores the returned ID with setId. Logout empties the token and ID
 * files and removes the provider's cookies.
 */
package com.solvoria.android.sdk.common.sns.melvoza;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaApiTask;
import com.solvoria.android.sdk.common.core.SolvoriaConst;
import com.solvoria.android.sdk.common.core.SolvoriaManagerImpl;
import com.solvoria.android.sdk.common.core.SolvoriaOAuthToken;
import com.solvoria.android.sdk.common.core.SolvoriaReponseConverter;
import com.solvoria.android.sdk.common.core.SolvoriaRequestInfo;
import com.solvoria.android.sdk.common.core.SolvoriaRequestInfoHolder;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.core.Provider;
import com.solvoria.android.sdk.common.exception.AuthorizedConflictException;
import com.solvoria.android.sdk.common.exception.BadResponseCodeException;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;
import com.solvoria.android.sdk.common.util.ClassUtil;
import com.solvoria.android.sdk.common.util.CookieUtil;
import com.solvoria.android.sdk.common.util.IOUtil;
import com.solvoria.android.sdk.common.util.LogUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.arnx.jsonic.JSON;

import org.apache.http.HttpEntity;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

/**
 * Amebaの認証マネージャ
 *
 */
public class MelvozaOAuthManager extends SolvoriaManagerImpl {

    /** ログ用タグ */
    private static final String TAG = MelvozaOAuthManager.class.getSimpleName();

    /**
     * Storage file name for the token, returned by getOAuthTokenFileName; deleteOAuthToken empties
     * this file rather than deleting it.
     */
    private static final String OAUTH_TOKEN_FILE_NAME = "Melvoza_OAuthToken";

    /**
     * コンストラクタ
     * @param context アプリケーションコンテキスト
     */
    public MelvozaOAuthManager(Context context) {
        super(context);
        // Registers the client ID, secret and scope from MelvozaConst, which the token requests
        // later read back through getClientId and getClientSecret.
        setOAuthClientInfo(MelvozaConst.CONSUMER_KEY, MelvozaConst.CONSUMER_SECRET, MelvozaConst.SCOPE);
    }

    /**
     * Builds the authorization-code request URI with URL-encoded client_id and scope and fixed
     * response_type, display and asApproval values; returns null if encoding throws.
     */
    public Uri buildAuthorizeUri() {
        Uri uri = null;
        try {
            uri = Uri.parse(MelvozaConst.AUTHORIZE_URL + "authorize?client_id="
                    + URLEncoder.encode(MelvozaConst.CONSUMER_KEY, "UTF-8")
                    + "&response_type=code"
                    + "&scope=" + URLEncoder.encode(MelvozaConst.SCOPE, "UTF-8")
                    + "&display=smartphone"
                    + "&asApproval=1");

        } catch (UnsupportedEncodingException e) {
            // エンコードエラーが発生することはないので、catch節で何もしない。
        }

        return uri;
    }

    @Override
    public synchronized void showOAuthAuthorizeDisplay(final long requestID) {
        // Delegates with a null provider, so every overload ends in the three-argument version.
        showOAuthAuthorizeDisplay(requestID, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void showOAuthAuthorizeDisplay(final long requestID, Provider provider) {
        // Passes null for the provider and parameters to the three-argument overload.
        showOAuthAuthorizeDisplay(requestID, null, null);
    }

    @Override
    public synchronized void showOAuthAuthorizeDisplay(final long requestID, Provider provider,
            final Map<String, String> prams) {
        // The synchronized method returns as soon as the runnable is posted; the dialog is created
        // and shown later on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // The check and the dialog assignment happen under lock, so another run
                    // holding the same lock cannot interleave between them.
                    synchronized (lock) {
                        if (isShowDialog()) {
                            throw new AuthorizedConflictException("The Dailog has been conflict.");
                        }
                        // The dialog receives this manager and the request ID so the result can be
                        // tied back to the pending request.
                        dialog = new MelvozaAuthorizeDialog(context, MelvozaOAuthManager.this,
                                requestID);

                        // Re-applies the current client ID, secret and scope before the dialog
                        // starts the flow.
                        setOAuthClientInfo(getClientId(), getClientSecret(), getScope());
                        dialog.show();
                    }
                } catch (AuthorizedConflictException conExp) {
                    // On a conflict, the pending request is removed from the holder, passed to
                    // setShowLoginRequestInfoQueue, and its listener is failed with the conflict
                    // exception itself.
                    SolvoriaRequestInfo runningRequestInfo = SolvoriaRequestInfoHolder.getInstance()
                            .getAndRemove(requestID);
                    setShowLoginRequestInfoQueue(runningRequestInfo, true, true);
                    // オーソライズ実行失敗
                    callListenerOnFailure(runningRequestInfo.listener, conExp);
                } catch (Exception e) {
                    // Any other failure removes the pending request and reports a generic
                    // UnauthorizedException instead of the original cause.
                    SolvoriaRequestInfo runningRequestInfo = SolvoriaRequestInfoHolder.getInstance()
                            .getAndRemove(requestID);
                    // オーソライズ実行失敗
                    callListenerOnFailure(runningRequestInfo.listener, new UnauthorizedException(
                            "unauthorized"));
                }
            }
        });
    }

    /**
     * 認可コードからトークンを設定します。
     * 
     * @param code 認可コード
     */
    @Override
    public void setOAuthTokenByCode(String code) {
        // リクエストパラメータの設定
        try {
            // Parameters for the authorization_code grant; the redirect_uri must match
            // MelvozaConst.REDIRECT_URL.
            Map<String, String> parameterMap = new HashMap<String, String>();
            parameterMap.put("grant_type", "authorization_code");
            parameterMap.put("client_id", getClientId());
            parameterMap.put("client_secret", getClientSecret());
            parameterMap.put("code", code);
            parameterMap.put("redirect_uri", MelvozaConst.REDIRECT_URL);
            // Blocks until the token is stored or the request fails, so the profile request below
            // only runs after a token exists.
            this.sendOAuthTokenGetRequest(parameterMap);

        } catch (Exception e) {
            LogUtil.e(TAG, "Fail to set the token.");
            // Wrapping every failure means the caller sees only UnauthorizedException, and the
            // profile request is skipped.
            throw new UnauthorizedException("Fail to set the token.", e);
        }
        
        // アメーバIDも取得しておく
        String url = MelvozaConst.PLATFORM_SERVER_URL + "api/profile/user/getLoginUserProfile/json";
        SolvoriaApiTask melvozaApiTask = new SolvoriaApiTask();
        Map<String, String> parameterMap = new HashMap<String, String>();
        // Runs asynchronously with an empty parameter map; its outcome never affects the token set
        // above.
        sendGetRequest(melvozaApiTask, new SolvoriaApiSetting(150000, true), url, parameterMap,
                // リスナー
                new SolvoriaRequestListener<String>() {

                    // Stores the ID extracted by the converter below.
                    @Override
                    public void onSuccess(String results) {
                        // 取得したアメーバIDをセット
                        setId(results);
                    }

                    // A failed profile lookup is ignored; the token stays valid and no ID is set.
                    @Override
                    public void onFailure(Throwable exception) {
                        //失敗しても何もしない。
                    }
                },
                // 変換
                new SolvoriaReponseConverter<String>() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public String convert(String response) throws Exception {
                        // Expects a JSON object whose "profile" member is itself an object of
                        // string values.
                        Map<String, Map<String, String>> map = (Map<String, Map<String, String>>)JSON.decode(response);
                        Map<String, String> profile = map.get("profile");
                        // A missing "profile" object makes get throw here, inside convert.
                        return profile.get("melvozaId");
                    }
                });
    }

    /**
     * 認証情報を削除します。トークンファイルとIDファイルを無効化し、クッキーを削除します。
     */
    @Override
    public void deleteOAuthToken() {
        List<String> fileNameList = new ArrayList<String>();
        // Both the token file and the ID file are invalidated, so getMelvozaId reads an empty file
        // afterwards.
        fileNameList.add(getOAuthTokenFileName());
        // The ID file is emptied together with the token file, so no user ID survives a logout.
        fileNameList.add(getIdFileName());

        this.invalidateFileAndCookie(fileNameList);
    }

    @Override
    protected void sendOAuthTokenGetRequest(Map<String, String> parameterMap) {
        LogUtil.d(TAG, "MelvozaOAuthManager#sendOAuthTokenGetRequest");
        // AsyncTask runs doInBackground on a background thread; execute is called outside the try
        // below, so its exceptions are not wrapped.
        AsyncSendRequest method = new AsyncSendRequest(parameterMap);
        method.execute();

        Object obj = null;
        try {
            // Blocks the caller for at most SolvoriaConst.API_TIMEOUT ms; timeout, interruption
            // and execution errors all become UnauthorizedException.
            obj = method.get(SolvoriaConst.API_TIMEOUT,
                    TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            LogUtil.e(TAG, "MelvozaOAuthManager#sendOAuthTokenGetRequest Error occured.", e);
            throw new UnauthorizedException("Fail to get token.", e);
        }

        // doInBackground returns null for every failure it catches (no response, non-200 status,
        // parse error), so null is treated as failure.
        if (obj == null) {
            throw new UnauthorizedException("Fail to get token.");
        }
    }

    @Override
    protected String getOAuthTokenFileName() {
        return OAUTH_TOKEN_FILE_NAME;
    }

    @Override
    protected void invalidateFileAndCookie(List<String> fileNameList) {
        Context ctx = this.context;
        for (String fileName : fileNameList) {
            OutputStream outputStream = null;
            try {
                // With MODE_PRIVATE, openFileOutput truncates an existing file, so opening and
                // flushing without writing leaves it empty.
                outputStream = ctx.openFileOutput(fileName,
                        Context.MODE_PRIVATE);
                outputStream.flush();
            } catch (IOException e) {
                // アクセストークンの削除に失敗しても、この後の処理は実行する
                LogUtil.d(TAG, "ファイルの無効化に失敗しました", e);
            } finally {
                // Closing in finally runs for every file, even when opening failed.
                IOUtil.closeQuietly(outputStream);
            }
        }

        // クッキーの削除処理
        CookieUtil.removeCookies(context, new String[] {
                "melvoza.jp", "http://melvoza.jp"
        });
    }

    /**
     * Requires a stored token; the header value is "OAuth " followed by the access token.
     */
    @Override
    protected void setOAuthHeader(HttpMessage method) {
        // アクセストークン設定
        method.setHeader(new BasicHeader("Authorization", "OAuth "
                + getOAuthToken().getAccessToken()));
    }

    /**
     * 非同期でトークンを取得します。
     *
     */
    class AsyncSendRequest extends AsyncTask<Void, Void, Object> {

        // リクエストパラメータ
        private Map<String, String> parameterMap = null;

        /**
         * The map holds the grant parameters, either authorization_code or refresh_token, and is
         * sent as the form body.
         */
        public AsyncSendRequest(Map<String, String> parameterMap) {
            this.parameterMap = parameterMap;
        }

        @Override
        protected Object doInBackground(Void... params) {
            LogUtil.d(TAG, "AsyncSendRequest#doInBackground");
            String accessToken = null;

            // Both grant types post to the same MelvozaConst.API_ENDPOINT.
            HttpPost method = new HttpPost(MelvozaConst.API_ENDPOINT);

            try {
                HttpClient httpClient = createHttpClient();
                method.setEntity(new UrlEncodedFormEntity(
                        convertParameterMapToNameValuePairArray(parameterMap)));

                // A null response skips parsing and returns null, which the caller treats as
                // failure.
                HttpResponse response = httpClient.execute(method);
                LogUtil.d(TAG, "AsyncSendRequest#response:" + response);
                if (response != null) {
                    try {
                        int statusCode = response.getStatusLine()
                                .getStatusCode();
                        LogUtil.d(TAG, "AsyncSendRequest#statusCode:" + statusCode);
                        // Only 200 yields a token; 401 and every other status throw and end in a
                        // null result.
                        if (statusCode == 200) {
                            HttpEntity entity = response.getEntity();
                            String jsonString = EntityUtils.toString(entity,
                                    "UTF-8");

                            // Expects access_token, refresh_token and expires_in at the top level
                            // of the JSON object.
                            Map<String, Object> jsonMap = JSON.decode(jsonString);

                            // accessToken is set only after every field is parsed and the token
                            // is stored. If a field is missing and throws, the exception reaches
                            // the outer catch, which returns null, and no token is stored.
                            String parsedAccessToken = ClassUtil.adjustObjectType(
                                    jsonMap.get("access_token"), String.class);
                            String refreshToken = ClassUtil.adjustObjectType(
                                    jsonMap.get("refresh_token"), String.class);
                            // expires_in is in seconds; a missing value fails when it is unboxed
                            // to long.
                            long expiresIn = ClassUtil.adjustObjectType(jsonMap.get("expires_in"),
                                    Long.class);
                            // The expiry is an absolute epoch-millisecond time, for example
                            // expires_in 3600 gives now + 3,600,000 ms; the multiplication is done
                            // in long.
                            long expire = System.currentTimeMillis() + (1000 * expiresIn);

                            SolvoriaOAuthToken token = new SolvoriaOAuthToken(parsedAccessToken,
                                    refreshToken, expire);
                            if (LogUtil.getLogLevel() <= Log.DEBUG) {
                                LogUtil.d(TAG, "MelvozaOAuthManager#expire:" + token.getExpire());
                            }

                            // The token is stored before the method returns, so
                            // sendOAuthTokenGetRequest has nothing more to store.
                            setOAuthToken(token);
                            accessToken = parsedAccessToken;
                        } else if (statusCode == 401) {
                            throw new UnauthorizedException("unauthorized");
                        } else {
                            throw new BadResponseCodeException(statusCode);
                        }

                    } catch (Exception e) {
                        LogUtil.e(TAG, "MelvozaOAuthManager#Error occured.Method abort.", e);
                        // Rethrown only so the outer catch logs the endpoint; the exception never
                        // leaves doInBackground.
                        throw e;
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "server call failure: url=" + MelvozaConst.API_ENDPOINT, e);
            }

            // Returns the access token on success, otherwise null.
            return accessToken;
        }
    }

    @Override
    protected void refreshOAuthToken(final SolvoriaRequestListener<Void> listener, boolean loginUI) {
        LogUtil.d(TAG, "MelvozaBlogOnlyManger#refreshOAuthToken");

        // アクセストークンの取得
        // リクエストパラメータの設定
        Map<String, String> parameterMap = new HashMap<String, String>();
        // Without a stored token there is no refresh token, so the listener fails at once and no
        // request is sent.
        if (getOAuthToken() == null) {
            callListenerOnFailure(listener, new UnauthorizedException("not exist token."));
            return;
        }

        parameterMap.put("grant_type", "refresh_token");
        parameterMap.put("client_id", getClientId());
        parameterMap.put("client_secret", getClientSecret());
        parameterMap.put("refresh_token", getOAuthToken().getRefreshToken());
        try {
            // On success the new token has already been stored, and the listener gets null because
            // the result type is Void.
            sendOAuthTokenGetRequest(parameterMap);
            // トークンリフレッシュ成功
            callListenerOnSuccess(listener, null);
        } catch (UnauthorizedException unauthorizedExp) {
            // Failures from the wait or an empty result arrive as UnauthorizedException; this
            // branch clears the token and ID files and cookies before reporting failure.
            LogUtil.e(TAG, "MelvozaBlogOnlyManger#refreshOAuthToken", unauthorizedExp);
            // API実行失敗（refresh失敗）
            this.deleteOAuthToken();
            callListenerOnFailure(listener, new UnauthorizedException("unauthorized",
                    unauthorizedExp));
        } catch (Exception e) {
            // Other exceptions leave the stored files and cookies in place.
            LogUtil.e(TAG, "MelvozaBlogOnlyManger#refreshOAuthToken", e);
            // API実行失敗（refresh失敗）
            callListenerOnFailure(listener, new UnauthorizedException("unauthorized", e));
        }
    }
    
    /**
     * Delegates to the inherited getLoginUserId.
     */
    public String getMelvozaId() {
        return getLoginUserId();
    }
}
