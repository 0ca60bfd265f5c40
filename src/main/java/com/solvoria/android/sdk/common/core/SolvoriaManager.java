/*
 * Declares the contract that SDK code uses to talk to a manager: login, token refresh and logout,
 * OAuth client and token setup, SSO cookie tickets, user switching, purchase and connect dialogs,
 * and a large family of HTTP and RPC request senders. Results are not returned; they are delivered
 * to a SolvoriaRequestListener, and for most senders a SolvoriaReponseConverter first turns the
 * raw response string into the typed result. Apart from sendRequest, every sender family comes in
 * a plain and a WithoutAuthority form, and each of those has an overload that adds a
 * SolvoriaCustomHeaderListener. SolvoriaNativeClient builds its API calls on these senders and
 * reads tokens through getOAuthToken, while SolvoriaRequestInfo carries the HTTP_METHOD codes
 * defined here.
 */
package com.solvoria.android.sdk.common.core;

import android.content.Context;

import com.solvoria.android.sdk.common.purchase.Payment;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 各クラスに共通のインターフェイスを定義する
 */
public interface SolvoriaManager {
    
    /**
     * Each key's value equals the constant's name without the KEY_ prefix. A map entry written
     * with one of these keys is found only by that identical text, so changing a value breaks
     * every lookup that still uses the old string.
     */
    public static final String KEY_FILEPART_CONTENT_TYPE = "FILEPART_CONTENT_TYPE";
    public static final String KEY_FILEPART_CHARSET = "FILEPART_CHARSET";
    public static final String KEY_FILEPART_NAME = "FILEPART_NAME";
    public static final String KEY_OAUTH_SCOPE = "OAUTH_SCOPE";
    
    public static final String FILEPART_NAME_DEFAULT = "dataFile";
    
    /**
     * Numeric HTTP method codes stored in SolvoriaRequestInfo.httpMethod; the values 1 to 4 must
     * stay distinct and stable because they are compared as plain ints.
     */
    public static final int HTTP_METHOD_GET = 1;
    public static final int HTTP_METHOD_POST = 2;
    public static final int HTTP_METHOD_PUT = 3;
    public static final int HTTP_METHOD_DELETE = 4;
    
    /**
     * APIへのリクエストを送信します。
     * 
     * @param requestInfo
     *            リクエストの詳細が設定された RequestInfo クラス
     */
    public void sendRequest(SolvoriaRequestInfo requestInfo);

    public String getApplicationVersionName();
    
    /**
     * アクセストークンの更新を行います。
     * @param listener 更新の結果を受け取るコールバック
     */
    public void refresh(SolvoriaRequestListener<Void> listener);

    /**
     * アクセストークンの更新を行います。
     * 
     * @param listener 更新の結果を受け取るコールバック
     * @param parameters 追加パラメータ(昇格P等)
     */
    public void refresh(SolvoriaRequestListener<Void> listener, Map<String,String> parameters);

    /**
     * アクセストークンの更新を行います。
     * 
     * @param listener 更新の結果を受け取るコールバック
     */
    public void refresh(SolvoriaRequestListener<Void> listener, boolean useSso);

    /**
     * This is the widest refresh overload, combining extra parameters with an isFull flag. The
     * shorter overloads take only a subset: nothing extra, the parameter map alone, or a useSso
     * flag. All of them report only success or failure, because the listener is typed Void.
     */
    public void refresh(SolvoriaRequestListener<Void> listener, Map<String,String> parameters, boolean isFull);

    /**
     * The raw listener type and Object result let one helper deliver any result type. The caller
     * must pass a result that matches the listener's T, or a typed listener fails with
     * ClassCastException when it receives the value.
     */
    public void callListenerOnSuccess(SolvoriaRequestListener listener,Object result);
    
    /**
     * This is the failure counterpart of the helper above. SolvoriaNativeClient.publish does not
     * use it; it calls listener.onFailure directly when the provider is null.
     */
    public void callListenerOnFailure(SolvoriaRequestListener listener,Throwable error);
    
    /**
     * It has the same signature as callListenerOnFailure, so a caller picks between the two by
     * name alone. It sits alongside showAddConnectDialog as the failure route for that flow.
     */
    public void callListenerOnFailureForAddConnect(SolvoriaRequestListener listener,Throwable error);
    
    /**
     * ログアウトを行ったかを判定します。
     * @return ログアウトを行った場合 true を返します。
     */
    public boolean isLoginCancel();
    
    /**
     * ログアウトの状態の設定を行います。
     * @param state ログアウト時の状態
     */
    public void setLoginCancel(boolean state);
    
    /**
     * Amebaログインを行います
     * @param listener ログインの結果を返すコールバック
     */
    public void login(SolvoriaRequestListener<Void> listener);
    
    /**
     * Amebaログインを行います
     * @param listener ログインの結果を返すコールバック
     * @param parameters 追加パラメータ(昇格P等)
     */
    public void login(SolvoriaRequestListener<Void> listener, Map<String,String> parameters);
    
    /**
     * Amebaログインを行います
     * @param listener ログインの結果を返すコールバック
     */
    public void login(SolvoriaRequestListener<Void> listener, Provider provider);
    
    /**
     * Amebaログインを行います
     * @param listener ログインの結果を返すコールバック
     * @param parameters 追加パラメータ(昇格P等)
     */
    public void login(SolvoriaRequestListener<Void> listener, Provider provider, Map<String,String> parameters);

    /**
     * Login overloads that take a task let the caller pass the SolvoriaApiTask that tracks the
     * request.
     */
    public void login(SolvoriaApiTask task, SolvoriaRequestListener<Void> listener);

    public void login(SolvoriaApiTask task, SolvoriaRequestListener<Void> listener, Map<String,String> parameters);
    
    public void login(SolvoriaApiTask task, SolvoriaRequestListener<Void> listener, Provider provider);
    
    /**
     * This is the fullest login overload. Every shorter one drops the task, the provider, the
     * parameter map, or a combination of them.
     */
    public void login(SolvoriaApiTask task, SolvoriaRequestListener<Void> listener, Provider provider, Map<String,String> parameters);
    
    /**
     * ログアウトを行う。
     * @param listener ログアウト結果を通知するコールバック
     */
    public void logout(SolvoriaRequestListener<Void> listener);
    
    /**
     * The isFull flag appears on refresh, logout and logoutForKeepData. The one-argument overloads
     * pass no value for it, so what they do about it is left to the implementation.
     */
    public void logout(SolvoriaRequestListener<Void> listener, boolean isFull);
    
    /**
     * Both overloads have exactly the same signatures as the two logout overloads, so only the
     * method name separates the two behaviours.
     */
    public void logoutForKeepData(SolvoriaRequestListener<Void> listener);

    public void logoutForKeepData(SolvoriaRequestListener<Void> listener, boolean isFull);
    
    /**
     * OAuthのクレデンシャル情報を設定します。
     * @param clientId OAuthのクライアントID
     * @param secret OAuthのクライアントシークレット
     * @param scope OAuthのスコープ
     */
    public void setOAuthClientInfo(String clientId, String secret, String scope);
    
    /**
     * OAuthの認可コードからアクセストークンを取得します。
     * @param code OAuthの認可コード
     */
    public void setOAuthTokenByCode(String code);
    
    /**
     * Takes a ready SolvoriaOAuthToken instead of an authorization code or a cookie ticket.
     * SolvoriaNativeClient later reads it back through getOAuthToken: refresh null-checks the
     * token before taking the refresh token, and getMeNoRefresh takes the access token.
     */
    public void setOAuthToken(SolvoriaOAuthToken oauthToken);

    /**
     * Cookieのチケットからアクセストークンを取得します。
     * @param userId ユーザーID
     * @param ticket SSOのCookieチケット
     */
    public void setOAuthTokenForCookie(String userId, String ticket);
    
    /**
     * OAuthの認可画面へ遷移します
     * @param requestCode 処理の結果を判断するリクエストコードです。
     */
    public void showOAuthAuthorizeDisplay(long requestCode);
    
    /**
     * OAuthの認可画面へ遷移します
     * @param requestCode 処理の結果を判断するリクエストコードです。
     * @param provider 表示を指定するプロバイダ 
     */
    public void showOAuthAuthorizeDisplay(long requestCode, Provider provider);

    /**
     * OAuthの認可画面へ遷移します
     * @param requestCode 処理の結果を判断するリクエストコードです。
     * @param provider 表示を指定するプロバイダ 
     */
    public void showOAuthAuthorizeDisplay(long requestCode, Provider provider, Map<String,String> parameters);

    /**
     * コイン購入ダイアログを表示します。
     * @param listener 購入結果を受け取るリスナ
     */
    public void showPurchaseCoinDialog(SolvoriaRequestListener listener);
    
    /**
     * アイテム購入ダイアログを表示します
     * @param listener 購入結果を受け取るリスナ
     * @param payment 支払い完了後の情報を含むパラメータ
     */
    public void showPurchaseItemDialog(SolvoriaRequestListener listener, Payment payment);
    
    /**
     * アドコネクトダイアログを表示します
     * @param listener 結果を受け取るリスナ
     * @param provider 表示を指定するプロバイダ
     */
    public void showAddConnectDialog(Provider provider, SolvoriaRequestListener listener);
    
        
    /**
     * A boolean query for an SSO ticket, kept separate from isAvailableOAuthToken below, so a
     * ticket and a token can be checked independently.
     */
    public boolean isExistSsoTicket();

    /**
     * ログイン済みかを判定します。
     * @return ログイン済みの場合 はtrue を返します。
     */
    public boolean isAvailableOAuthToken();
    
    /**
     * アクセストークンの情報を取得する。
     * @return アクセストークンの情報を保持する
     */
    public SolvoriaOAuthToken getOAuthToken();

    /**
     * Returns the scope as a String, the same kind of value given as the scope argument of
     * setOAuthClientInfo. KEY_OAUTH_SCOPE is the map key constant on the same subject.
     */
    public String getScope();

    /**
     * アクセストークンの情報を削除する。
     */
    public void deleteOAuthToken();
    
    /**
     * アクセストークンの情報を削除する。
     */
    public void deleteOAuthToken(boolean withCookie);
    
    /**
     * There are three authorize-URL overloads, ranging from no arguments to a parameter map plus
     * forceAppView. They return the URL as a String, whereas showOAuthAuthorizeDisplay takes a
     * request code and returns nothing.
     */
    public String getOAuthAuthorizeURL();
    
    public String getOAuthAuthorizeURL(Map<String,String> parameters);
    
    public String getOAuthAuthorizeURL(Map<String,String> parameters,boolean forceAppView);
    
    /**
     * App data travels as one opaque String. Anything structured has to be encoded by the caller
     * before setAppData and decoded again after getAppData.
     */
    public String getAppData();
    
    public void setAppData(String data);
    
    /**
     * The user ID is a String, the same form taken by switchUser, removeUser and
     * setOAuthTokenForCookie.
     */
    public String getLoginUserId();
    
    /**
     * This form takes no ticket argument, so the ticket has to come from state the manager already
     * holds. setCookieTicket below is the form that takes a token string from the caller.
     */
    public void setCookieSsoTicket();
    
    public void setCookieTicket(String oauth_token);

    /**
     * Returns a List of Apache HttpClient NameValuePair, the pair type that library's
     * UrlEncodedFormEntity accepts, so a parameter map can become a form body.
     */
    public List<NameValuePair> convertParameterMapToNameValuePairArray(Map<String, String> paramMap);
    
    /**
     * Gives a String form of the same kind of map. A HashMap like the ones SolvoriaNativeClient
     * passes has no stable key order, so callers should not rely on the order of parameters in the
     * result.
     */
    public String convertParameterMapToString(Map<String, String> paramMap);

    /**
     * It takes no Context, so any connectivity check must rely on context the manager already
     * holds. close below is the only method in this interface that takes a Context.
     */
    public boolean isOnline();
    
    /**
     * ログアウト後のクッキーをクリアします。
     */
    public void close(Context context);
    
    /**
     * ユーザー切替時のユーザーリストを取得します。
     * @param listener 取得結果を受け取るリスナ
     */
    public void getSwitchUserList(SolvoriaRequestListener<List<String>> listener);
    
    /**
     * ユーザーを切り替えます。
     * @param userId 切り替えるユーザーID
     * @param listener 結果を受け取るリスナ
     */
    public void switchUser(String userId, SolvoriaRequestListener<Void> listener);

    /**
     * ユーザーを削除します。
     * @param userId 削除するユーザーID
     * @param listener 結果を受け取るリスナ
     */
    public void removeUser(String userId, SolvoriaRequestListener<Void> listener);

    /**
     * It takes no arguments, so it can only save whatever login state the manager holds at the
     * moment of the call. Call it after the login or token change whose result should be kept.
     */
    public void saveLoginUserInfo();

    /**
     * SolvoriaNativeClient.getMeNoRefresh builds its Authorization header from
     * SolvoriaConst.CLIENT_ID, not from this getter.
     */
    public String getClientId();
    
    public String getClientSecret();

    /**
     * SolvoriaNativeClient.getMe and refresh both use this sender. They pass a new
     * SolvoriaApiTask, a HashMap of parameters (empty for getMe) and a converter that decodes the
     * JSON response into the result class.
     */
    public void sendGetRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter);
    
    /**
     * This overload adds a SolvoriaCustomHeaderListener, whose setOAuthHeader and setHeader
     * methods both receive the outgoing HttpMessage.
     */
    public void sendGetRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener);

    /**
     * getMeNoRefresh uses the header-listener overload of this form. Its listener leaves
     * setOAuthHeader empty and writes the Authorization header itself as "OAuth " + access token +
     * "_" + client ID.
     */
    public void sendGetRequestWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter);
    
    public void sendGetRequestWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener);
    
    /**
     * This PUT carries form parameters only. The ByteArray and InputStream forms below add a body
     * after paramMap, so all three can carry the same parameter map.
     */
    public void sendPutRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter);

    public void sendPutRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener);

    public void sendPutRequestWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter);

    public void sendPutRequestWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener);
    
    public void sendPutRequestByByteArray(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, byte[] bytes, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter);

    public void sendPutRequestByByteArray(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, byte[] bytes, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener);

    public void sendPutRequestByByteArrayWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, byte[] bytes, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter);
    
    public void sendPutRequestByByteArrayWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, byte[] bytes, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener);

    /**
     * Here the PUT body is read from an InputStream. A stream can normally be read only once, so
     * the same stream should not be passed to two requests.
     */
    public void sendPutRequestByInputStream(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, InputStream inputStream, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter);

    public void sendPutRequestByInputStream(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, InputStream inputStream, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener);

    public void sendPutRequestByInputStreamWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, InputStream inputStream, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter);

    public void sendPutRequestByInputStreamWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, InputStream inputStream, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener);

    /**
     * DELETE takes the same paramMap and converter arguments as GET, so moving a call between the
     * two verbs changes only the method name.
     */
    public void sendDeleteRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter);

    public void sendDeleteRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener);

    public void sendDeleteRequestWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter);

    public void sendDeleteRequestWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener);

    /**
     * POST with an object body; SolvoriaNativeClient.publish passes a DTO here and null for
     * contents.
     */
    public void sendPostRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Object body, String[] contents, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter);

    public void sendPostRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Object body, String[] contents, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener);

    public void sendPostRequestWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Object body, String[] contents, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter);

    public void sendPostRequestWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Object body, String[] contents, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener);

    /**
     * This is the map-parameter POST. It has no contents array, so the number of arguments alone
     * separates it from the Object-body overloads above; for example, a call with seven arguments
     * ending in a converter picks the Object-body form.
     */
    public void sendPostRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter);

    public void sendPostRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener);

    public void sendPostRequestWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter);

    public void sendPostRequestWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener);

    
    /**
     * RPC calls pass the remote method name and its arguments as varargs and take no converter, so
     * the listener receives whatever result type the implementation produces. SolvoriaRequestInfo
     * keeps RPC input as an RPCInputDto.
     */
    public void sendRPCRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, String methodName, SolvoriaRequestListener listener, Object... args);

    /**
     * Overload resolution prefers this form whenever the first vararg has the static type
     * SolvoriaCustomHeaderListener. An RPC argument of that type is therefore taken as the header
     * listener unless it is cast to Object.
     */
    public void sendRPCRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, String methodName, SolvoriaRequestListener listener, SolvoriaCustomHeaderListener headerListener, Object... args);

    public void sendRPCRequestWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, String methodName, SolvoriaRequestListener listener, Object... args);

    public void sendRPCRequestWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, String methodName, SolvoriaRequestListener listener, SolvoriaCustomHeaderListener headerListener, Object... args);

    
    /**
     * Files are passed as a map to byte arrays, the same Map<String, byte[]> shape that
     * SolvoriaRequestInfo keeps in fileParameterMap.
     */
    public void sendMultipartRequestByByteArray(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, Map<String, byte[]> fileParamMap, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter);

    public void sendMultipartRequestByByteArray(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting,  String url, Map<String, String> paramMap, Map<String, byte[]> fileParamMap, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener);

    /**
     * The longer multipart forms add contents, contentType and charset as separate strings, which
     * parallel the KEY_FILEPART_CONTENT_TYPE and KEY_FILEPART_CHARSET constants.
     */
    public void sendMultipartRequestByByteArray(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting,  String url, Map<String, String> paramMap, Map<String, byte[]> fileParamMap, String contents, String contentType, String charset, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter);

    public void sendMultipartRequestByByteArray(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, Map<String, byte[]> fileParamMap, String contents, String contentType, String charset, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener);

    public void sendMultipartRequestByByteArrayWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, Map<String, byte[]> fileParamMap, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter);

    public void sendMultipartRequestByByteArrayWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting,  String url, Map<String, String> paramMap, Map<String, byte[]> fileParamMap, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener);

    public void sendMultipartRequestByByteArrayWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting,  String url, Map<String, String> paramMap, Map<String, byte[]> fileParamMap, String contents, String contentType, String charset, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter);

    public void sendMultipartRequestByByteArrayWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, Map<String, byte[]> fileParamMap, String contents, String contentType, String charset, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener);
    
    /**
     * This stream-based multipart family follows the same overload ladder as the byte-array one.
     * SolvoriaRequestInfo has only a byte-array file map, so a Map<String, InputStream> cannot be
     * stored in its fileParameterMap as it is.
     */
    public void sendMultipartRequestByInputStream(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, Map<String, InputStream> fileParamMap, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter);

    public void sendMultipartRequestByInputStream(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting,  String url, Map<String, String> paramMap, Map<String, InputStream> fileParamMap, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener);

    public void sendMultipartRequestByInputStream(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting,  String url, Map<String, String> paramMap, Map<String, InputStream> fileParamMap, String contents, String contentType, String charset, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter);

    public void sendMultipartRequestByInputStream(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, Map<String, InputStream> fileParamMap, String contents, String contentType, String charset, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener);

    public void sendMultipartRequestByInputStreamWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, Map<String, InputStream> fileParamMap, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter);

    public void sendMultipartRequestByInputStreamWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting,  String url, Map<String, String> paramMap, Map<String, InputStream> fileParamMap, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener);

    public void sendMultipartRequestByInputStreamWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting,  String url, Map<String, String> paramMap, Map<String, InputStream> fileParamMap, String contents, String contentType, String charset, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter);

    public void sendMultipartRequestByInputStreamWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, Map<String, String> paramMap, Map<String, InputStream> fileParamMap, String contents, String contentType, String charset, SolvoriaRequestListener listener, SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener);
    
    /**
     * Because the method is generic in T, the proxy comes back already typed as the requested
     * class. The declared IllegalArgumentException is unchecked, so callers are not forced to
     * catch it.
     */
    public <T> T createRPCProxy(Class<T> type, SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, SolvoriaRequestListener listener) throws IllegalArgumentException;

    public <T> T createRPCProxy(Class<T> type, SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, SolvoriaRequestListener listener, SolvoriaCustomHeaderListener headerListener) throws IllegalArgumentException;

    public <T> T createRPCProxyWithoutAuthority(Class<T> type, SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, SolvoriaRequestListener listener) throws IllegalArgumentException;

    public <T> T createRPCProxyWithoutAuthority(Class<T> type, SolvoriaApiTask apiTask, SolvoriaApiSetting additionalSetting, String url, SolvoriaRequestListener listener, SolvoriaCustomHeaderListener headerListener) throws IllegalArgumentException;
    
    
}
