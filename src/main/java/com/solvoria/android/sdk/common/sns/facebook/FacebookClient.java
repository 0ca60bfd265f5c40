/*
 * Posts messages to the signed-in user's Facebook feed through the Graph API, using an access
 * token kept by FacebookOAuthManager. Each short wallPost overload reads the saved token and
 * passes the call on to the four-argument version. That version sends a form-encoded POST with an
 * OAuth Authorization header and turns a non-200 status into an exception. The remaining methods
 * delete or check the saved token, open FacebookAuthorizeDialog to obtain one, or exchange an
 * authorization code for one. Every call creates its own FacebookOAuthManager, so the token store
 * is the only state shared between calls.
 */
package com.solvoria.android.sdk.common.sns.facebook;

import android.content.Context;
import android.util.Log;

import com.solvoria.android.sdk.common.core.SolvoriaConst;
import com.solvoria.android.sdk.common.core.SolvoriaOAuthToken;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.exception.BadResponseCodeException;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;
import com.solvoria.android.sdk.common.util.LogUtil;
import com.solvoria.android.sdk.common.util.ResponseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Facebookクライアント
 *
 */
public class FacebookClient {
    /** TAG */
    private final String TAG = FacebookClient.class.getSimpleName();
    
    /** コンテキスト */
    private Context context = null;
    
    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public FacebookClient(Context context) {
        this.context = context;
    }

    /**
     * 保存されているアカウント情報を取得する
     * 
     * @return Facebookアカウント情報
     */
    public FacebookAccount getSavedAccount() {
        // The token is read again on every call, so a token saved or deleted in between is seen at
        // once.
        FacebookOAuthManager manager = new FacebookOAuthManager(this.context);
        SolvoriaOAuthToken token = manager.getOAuthToken();
        // Returns null when nothing is saved; passing that to wallPost throws UnauthorizedException.
        return (token == null) ? null : new FacebookAccount(token.getAccessToken(), token.getExpire());
    }
    
    /**
     * Facebookにメッセージを投稿する
     * @param message メッセージ
     * @throws Exception すべての例外
     */
    public void wallPost(String message) throws Exception {
        FacebookAccount account = getSavedAccount();
        wallPost(message, account);
    }
    
    /**
     * Facebookにメッセージを投稿する
     * @param message メッセージ
     * @param link リンクURL
     * @throws Exception すべての例外
     */
    public void wallPost(String message, String link) throws Exception {
        FacebookAccount account = getSavedAccount();
        wallPost(message, link, null, account);
    }
    
    /**
     * Facebookにメッセージを投稿する
     * @param message メッセージ
     * @param link リンクURL
     * @param picture 画像URL
     * @throws Exception すべての例外
     */
    public void wallPost(String message, String link, String picture) throws Exception {
        FacebookAccount account = getSavedAccount();
        wallPost(message, link, picture, account);
    }

    /**
     * Facebookにメッセージを投稿する
     * @param message メッセージ
     * @param account Facebookアカウント情報
     * @throws Exception すべての例外
     */
    public void wallPost(String message, FacebookAccount account) throws Exception {
        // The two nulls leave link and picture out of the request.
        wallPost(message, null, null, account);
    }

    /**
     * Facebookにメッセージを投稿する
     * @param message メッセージ
     * @param link リンクURL
     * @param picture 画像URL
     * @param account Facebookアカウント情報
     * @throws Exception すべての例外
     */
    public void wallPost(String message, String link, String picture, FacebookAccount account) throws Exception {
        // A null account means no saved token, so the post is refused with UnauthorizedException.
        if (account == null) {
            throw new UnauthorizedException("unauthorized");
        }
        if (account != null) {
            String accessToken = account.getAccessToken();
            StringBuilder url = new StringBuilder(FacebookConst.GRAPH_ENDPOINT_URL);
            url.append("/me/feed");
            HttpPost method = new HttpPost(url.toString());
            Map<String, String> parameterMap = new HashMap<String, String>();
            // A null message is dropped by the converter rather than sent empty.
            parameterMap.put("message", message);
            // "".endsWith(x) is true only when x is empty, so link is added only when it is
            // non-null and non-empty; picture below follows the same rule.
            if (link != null && !"".endsWith(link)) {
                parameterMap.put("link", link);
            }
            if (picture != null && !"".endsWith(picture)) {
                parameterMap.put("picture", picture);
            }
            // The form body is URL-encoded as UTF-8. Parameter order follows HashMap iteration and
            // is not fixed.
            method.setEntity(new UrlEncodedFormEntity(convertParameterMapToNameValuePairArray(parameterMap), FacebookConst.CHARCODE));
            
            try {
                HttpResponse response = null;
                HttpClient httpClient = createHttpClient();
                if (accessToken != null) {
                    method.setHeader(new BasicHeader("Authorization", "OAuth " + account.getAccessToken()));
                }
                response = httpClient.execute(method);
                if (null != response) {
                    try {
                        int statusCode = response.getStatusLine().getStatusCode();
                        // Verbose and debug log levels both log the status and read the body for
                        // logging. Errors while reading it are ignored so that logging cannot
                        // change the outcome.
                        if (LogUtil.getLogLevel() <= Log.DEBUG) {
                            LogUtil.d(TAG, "statusCode:" + statusCode);
                            try {
                                HttpEntity httpEntity = response.getEntity();
                                String responseStr = ResponseUtil.getGzipResponse(httpEntity);
                                LogUtil.d(TAG, "responseStr:" + responseStr);
                            } catch (Exception e) {
                                // nothing.
                            }
                        }
                        // A 200 returns normally and nothing from the body is returned to the
                        // caller.
                        if (statusCode == HttpStatus.SC_OK) {
                            response.getEntity();
                        } else {
                            // A 401 means the saved token was refused; callers can tell this apart
                            // from other HTTP errors by the exception type.
                            if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                                throw new UnauthorizedException("unauthorized");
                            } else {
                                throw new BadResponseCodeException(statusCode);
                            }
                        }
                    } catch (Exception e) {
                        if (method != null) {
                            // Aborting releases the connection before the exception is rethrown.
                            method.abort();
                        }
                        throw e;
                    }
                }
            } catch (Throwable e) {
                throw e;
            }
        }
    }
    
    /**
     * 保存済みのアカウント情報を削除する
     */
    public void removeSavedAccount() {
        FacebookOAuthManager manager = new FacebookOAuthManager(context);
        manager.deleteOAuthToken();
    }
    
    /**
     * 保存済トークンが有効か
     * @return true：有効（有効期限が切れていない）、false：無効（有効期限切れ）
     */
    public boolean isAvailableOAuthToken() {
        // The check of whether the token is still valid is done entirely by FacebookOAuthManager.
        FacebookOAuthManager manager = new FacebookOAuthManager(context);
        return manager.isAvailableOAuthToken();
    }
    
    /**
     * Facebook OAuth実行する
     * @param context コンテキスト
     * @param listener 認証通知リスナー
     */
    public void showOAuthDialog(Context context, SolvoriaRequestListener<Void> listener) {
        // Uses the Context passed in, not the one given to the constructor. The result reaches
        // only the listener, after the dialog has saved any token itself.
        FacebookAuthorizeDialog dialog = new FacebookAuthorizeDialog(context, listener);
        dialog.show();
    }
    
    /**
     * アクセストークン取得
     * @param code 認可コード
     * @return Facebookアカウント情報
     * @throws Exception すべての例外
     */
    protected FacebookAccount getAccessTokenByOAuth(String code) throws Exception {
        FacebookOAuthManager manager = new FacebookOAuthManager(context);
        // The code exchange stores the token, which is then read back from the manager.
        manager.setOAuthTokenByCode(code);
        SolvoriaOAuthToken token = manager.getOAuthToken();
        return new FacebookAccount(token.getAccessToken(), token.getExpire());
    }

    
    /**
     * クライアント（スレッドセーフ）を作成する
     * 
     * @return HTTPクライアント
     */
    private synchronized HttpClient createHttpClient() {
        // デフォルトのHTTPクライアントを作成する
        HttpClient httpClient = new DefaultHttpClient();
        // 接続マネージャとパラメータを取得する
        ClientConnectionManager mgr = httpClient.getConnectionManager();
        HttpParams params = httpClient.getParams();
        // 接続マネージャをスレッドセーフなものに差し替える
        httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
        
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), SolvoriaConst.CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), SolvoriaConst.SOCKET_TIMEOUT);
        // params is the object the new client was built with, so the charset applies to that
        // client.
        HttpProtocolParams.setContentCharset(params, FacebookConst.CHARCODE);
        return httpClient;
    }
    
    /**
     * 文字列に変換する
     * @param parameterMap 送信パラメータ
     * @return 送信パラメータの文字列表現
     */
    private String convertParameterMapToString(Map<String, String> parameterMap) {
        StringBuilder sb = new StringBuilder();
        for (Entry<String, String> e : parameterMap.entrySet()) {
            if(e.getValue() != null) {
                if(sb.length() != 0) {
                    sb.append("&");
                }
                sb.append(e.getKey());
                sb.append("=");
                sb.append(e.getValue());
            }
        }
        return sb.toString();
    }
    
    /**
     * Mapから{@link NameValuePair}に変換する
     * @param parameterMap 送信パラメータ
     * @return {@link NameValuePair}の配列リスト
     */
    private List<NameValuePair> convertParameterMapToNameValuePairArray(Map<String, String> parameterMap) {
        // Entries with null values are skipped, so optional parameters never reach the request.
        List<NameValuePair> nvparrs = new ArrayList<NameValuePair>(parameterMap.size());
        for (Entry<String, String> e : parameterMap.entrySet()) {
            if(e.getValue() != null) {
                nvparrs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
            }
        }
        return nvparrs;
    }
    
}
