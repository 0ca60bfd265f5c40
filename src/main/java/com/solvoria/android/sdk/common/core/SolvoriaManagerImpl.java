/*
 * Manages an OAuth session for an Android SDK and sends API requests on its behalf. The token,
 * login user id and app data are stored encrypted in private files, and tickets are kept through
 * DAOs. WebView dialogs handle login, logout, token refresh, account connection and purchases. The
 * request overloads all reduce to checkOAuthAndSendRequest, which checks the stored token first,
 * or to sendRequestWithoutAuthority. Both build a SolvoriaRequestInfo for sendRequestInternal,
 * which parks requests in the static showLoginRequestInfoQueue while a dialog is showing;
 * runShowLoginRequest replays them later. The static dialog field, checked and assigned under the
 * static lock, allows one dialog at a time across every instance.
 */
package com.solvoria.android.sdk.common.core;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.exception.AuthorizedCancelByUserException;
import com.solvoria.android.sdk.common.exception.AuthorizedConflictException;
import com.solvoria.android.sdk.common.exception.BadResponseCodeException;
import com.solvoria.android.sdk.common.exception.HomeNotInstallException;
import com.solvoria.android.sdk.common.exception.LogoutException;
import com.solvoria.android.sdk.common.exception.NotUserInfoException;
import com.solvoria.android.sdk.common.exception.OperationTimeoutException;
import com.solvoria.android.sdk.common.exception.PurchaseException;
import com.solvoria.android.sdk.common.exception.ServerCallException;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;
import com.solvoria.android.sdk.common.purchase.SolvoriaPaymentDialog;
import com.solvoria.android.sdk.common.purchase.SolvoriaPurchaseDialog;
import com.solvoria.android.sdk.common.purchase.Payment;
import com.solvoria.android.sdk.common.rpc.RPCInputDto;
import com.solvoria.android.sdk.common.rpc.RPCProxyInvocationHandler;
import com.solvoria.android.sdk.common.util.ApplicationInfoUtil;
import com.solvoria.android.sdk.common.util.ClassUtil;
import com.solvoria.android.sdk.common.util.CookieUtil;
import com.solvoria.android.sdk.common.util.FileUtil;
import com.solvoria.android.sdk.common.util.IOUtil;
import com.solvoria.android.sdk.common.util.LogUtil;
import com.solvoria.android.sdk.common.util.NetworkUtil;
import com.solvoria.android.sdk.common.util.ResponseUtil;
import com.solvoria.android.sdk.common.util.SessionIdUtil;
import com.solvoria.android.sdk.common.util.StringUtil;
import com.solvoria.android.sdk.common.util.TrackingUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.arnx.jsonic.JSON;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Implements SolvoriaManager for one Context. Instances still share the static dialog, lock, user
 * agent and the two request queues, so a dialog or parked request from one instance affects every
 * other instance.
 */
public class SolvoriaManagerImpl implements SolvoriaManager {
    
    /**
     * getAppDataFileName returns this prefix alone. Unlike the token and id files, the app data
     * file name does not depend on the client id.
     */
    private static final String APPDATA_FILE_NAME_PREFIX = "AppData";

    /**
     * getIdFileName appends the current client id, so this file holds the encrypted login user id
     * for that client only. For example, client id abc gives Id_abc.
     */
    private static final String ID_FILE_NAME_PREFIX = "Id_";

    /**
     * getOAuthTokenFileName appends the client id. The file holds the token as encrypted JSON with
     * accessToken, refreshToken and expire entries.
     */
    private static final String OAUTH_TOKEN_FILE_NAME_PREFIX = "Solvoria_OAuthToken_";

    private static final String KEY_ACCESS_TOKEN = "access_token";

    private static final String KEY_REFRESH_TOKEN = "refresh_token";

    private static final String KEY_OFFLINE_TOKEN = "refresh_token";

    private static final String KEY_EXPIRES = "expires_in";
    
    private static final String KEY_AS_ID = "as_id";

    /**
     * Holds the one dialog shown at a time across all instances. Callers test isShowDialog and
     * assign a new dialog inside synchronized (lock), so two threads cannot both see no dialog and
     * then each create one.
     */
    protected static volatile WebDialog dialog;

    /**
     * Each element is a map with the keys requestInfo, isRetry and isAuthority. Entries are added
     * by sendRequestInternal while a dialog is showing and by setShowLoginRequestInfoQueue.
     * runShowLoginRequest drains the queue, and invalidateFile and invalidateFileAndCookie clear
     * it, which drops parked requests without calling their listeners.
     */
    public static Queue<Map<String, Object>> showLoginRequestInfoQueue = new ConcurrentLinkedQueue<Map<String, Object>>();

    /**
     * Holds AsyncRequester instances registered through addExecuteRequest.
     * allDisposeExecuteRequest polls and disposes them all on logout and user switch.
     */
    public static Queue<AsyncRequester> executeRequestQueue = new ConcurrentLinkedQueue<AsyncRequester>();

    private static final String TAG = SolvoriaManagerImpl.class.getSimpleName();

    /**
     * The client id is part of the token and id file names. Changing it through setOAuthClientInfo
     * therefore switches which stored session getOAuthToken and getLoginUserId read.
     */
    private String clientId = SolvoriaConst.CLIENT_ID;

    private String clientSecret = null;

    private String scope = SolvoriaConst.SCOPE;

    protected SolvoriaSSO mSolvoriaSSO;

    protected volatile boolean isOfflineRetrying = false;

    /**
     * When true, runShowLoginRequest fails every parked request with
     * AuthorizedCancelByUserException instead of sending it. The flag is reset to false after a
     * non-empty queue has been drained.
     */
    protected volatile boolean loginCancel = false;
    
    /**
     * While true, isShowDialog reports false even with a dialog on screen. getNewTicket sets it,
     * so its request is sent at once instead of being parked. callListenerOnSuccess and
     * callListenerOnFailure clear it.
     */
    public boolean force = false;

    /**
     * Filled once from a WebView's settings on the main thread and shared by all instances. Until
     * the posted runnable has run it stays empty, and getMe then sends SolvoriaConst.USER_AGENT
     * alone.
     */
    protected static String userAgent = "";

    protected static Object lock = new Object();

    /**
     * Set only by the branch of showOAuthAuthorizeDisplay that uses the SSO authorize URL, to the
     * id under which the pending request was registered.
     */
    protected long requestID;

    /**
     * Marks that a 401 has already started one refresh or re-authorisation for this instance, so a
     * further 401 fails instead of retrying again. It is cleared when a new authorised request
     * starts, when a refresh succeeds, and in both listener helpers.
     */
    protected boolean retryFlg;

    /**
     * Created lazily by createHttpClient and reused for later calls.
     */
    private HttpClient httpClient;

    /**
     * Dismisses any current dialog and clears the shared field. An exception from dismiss is only
     * logged, and the field is still set to null, so the next dialog is not blocked by a broken
     * one.
     */
    public static void initializeDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                LogUtil.e(TAG, "Dialog dismiss error.", e);
            }
            dialog = null;
        }
    }

    protected Context context;

    /**
     * Stores the context, drops a stale dialog reference and starts the one-time user agent
     * lookup. The constructor returns before that lookup has run.
     */
    public SolvoriaManagerImpl(Context context) {
        this.context = context;

        // A dialog that has been closed but not nulled would otherwise stay referenced. Checking
        // under lock keeps this from clearing a dialog that another thread is creating at the same
        // moment.
        synchronized (lock) {
            if (!isShowDialog()) {
                dialog = null;
            }
        }

        // A WebView must be created on the main thread, so the lookup is posted there and the
        // WebView is destroyed right after its user agent is read. The catch only covers posting
        // the runnable; errors inside it are not caught here.
        if (userAgent == null || userAgent.equals("")) {
            try {
                runUiThread(new Runnable() {
                    public void run() {
                        WebView webview = new WebView(context);
                        userAgent = webview.getSettings().getUserAgentString();
                        webview.destroy();
                    }
                });
            } catch (Exception e) {
                LogUtil.d(TAG, "UA取得失敗", e);
            }
        }
    }

    /**
     * Each convenience login overload creates a fresh SolvoriaApiTask and passes it to the
     * matching overload that takes a task.
     */
    public void login(SolvoriaRequestListener<Void> listener) {
        SolvoriaApiTask apiTask = new SolvoriaApiTask();
        login(apiTask, listener);
    }

    public void login(SolvoriaRequestListener<Void> listener, Map<String, String> params) {
        SolvoriaApiTask apiTask = new SolvoriaApiTask();
        login(apiTask, listener, params);
    }

    public void login(SolvoriaRequestListener<Void> listener, Provider provider) {
        SolvoriaApiTask apiTask = new SolvoriaApiTask();
        login(apiTask, listener, provider);
    }

    public void login(SolvoriaRequestListener<Void> listener, Provider provider,
            Map<String, String> params) {
        SolvoriaApiTask apiTask = new SolvoriaApiTask();
        login(apiTask, listener, provider, params);
    }

    /**
     * A null url makes checkOAuthAndSendRequest skip the token check. It registers the request and
     * opens the authorize dialog directly, so the listener hears the outcome of that dialog.
     */
    public void login(SolvoriaApiTask apiTask, SolvoriaRequestListener<Void> listener) {
        checkOAuthAndSendRequest(apiTask, new SolvoriaApiSetting(0, false), null,
                HTTP_METHOD_GET,
                null, null,
                null, listener, null, null);
    }

    /**
     * The params become the request's parameterMap. showOAuthAuthorizeDisplay uses them as query
     * parameters of the authorize URL, where caller values override the defaults.
     */
    public void login(SolvoriaApiTask apiTask, SolvoriaRequestListener<Void> listener,
            Map<String, String> params) {
        checkOAuthAndSendRequest(apiTask, new SolvoriaApiSetting(0, false), null,
                HTTP_METHOD_GET,
                params, null,
                null, listener, null, null);
    }

    /**
     * The provider is passed through checkOAuthAndSendRequest to showOAuthAuthorizeDisplay and on
     * to the SolvoriaOAuthDialog constructor.
     */
    public void login(SolvoriaApiTask apiTask, SolvoriaRequestListener<Void> listener,
            Provider provider) {
        checkOAuthAndSendRequest(apiTask, new SolvoriaApiSetting(0, false), null,
                HTTP_METHOD_GET, null,
                null, null, listener, null, provider);
    }

    public void login(SolvoriaApiTask apiTask, SolvoriaRequestListener<Void> listener,
            Provider provider,
            Map<String, String> params) {
        checkOAuthAndSendRequest(apiTask, new SolvoriaApiSetting(0, false), null,
                HTTP_METHOD_GET, params,
                null, null, listener, null, provider);
    }

    /**
     * Uses allLogout false.
     */
    public void logout(SolvoriaRequestListener<Void> listener) {
        logout(listener, false);
    }
    /**
     * Opens the logout page in a SolvoriaLogoutDialog on the main thread, which the dialog needs.
     * The wrapping listener does the local cleanup only after the page reports success, then
     * forwards the result to the caller's listener.
     */
    public void logout(final SolvoriaRequestListener<Void> listener, final boolean allLogout) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SolvoriaRequestListener<Void> displayListener = new SolvoriaRequestListener<Void>() {

                        @Override
                        public void onSuccess(Void result) {
                            // On success, this removes the current user from the saved-user list
                            // so switchUser can no longer restore it. doLogout then blanks the
                            // session files, cookies and SSO ticket. Cleanup failures still
                            // dispose in-flight requests and go to the caller's failure callback.
                            LogUtil.d(TAG, "ログアウトに成功しました。");
                            try {
                                String id = getLoginUserId();
                                if (id != null) {
                                    SolvoriaUserInfoDao dao = new SolvoriaUserInfoDao(context);
                                    dao.deleteById(id);
                                }
                                doLogout();

                                allDisposeExecuteRequest();
                                callListenerOnSuccess(listener, null);
                            } catch (Throwable e) {
                                allDisposeExecuteRequest();
                                callListenerOnFailure(listener, e);
                            }
                        }

                        @Override
                        public void onFailure(Throwable exception) {

                            LogUtil.d(TAG, "ログアウトに失敗しました。");
                            allDisposeExecuteRequest();
                            callListenerOnFailure(listener, exception);
                        }
                    };
                    // An already visible dialog makes this throw AuthorizedConflictException,
                    // which the catch below passes to the listener unchanged. Any other exception
                    // is wrapped in LogoutException with its cause.
                    synchronized (lock) {
                        if (isShowDialog()) {
                            throw new AuthorizedConflictException("The Dailog has been conflict.");
                        }
                        dialog = new SolvoriaLogoutDialog(getContext(), SolvoriaConst.FRONTEND_SERVER_URL
                                + "logout", SolvoriaManagerImpl.this, displayListener, allLogout);
                        setOAuthClientInfo(getClientId(), getClientSecret(), getScope());
                        dialog.show();
                    }
                } catch (AuthorizedConflictException e) {
                    callListenerOnFailure(listener, e);
                } catch (Exception e) {
                    callListenerOnFailure(listener, new LogoutException("Failed to logout.", e));
                }
            }
        });
    }

    /* (non Javadoc)
     *
     * @see com.solvoria.android.sdk.common.core.SolvoriaManager#logoutForKeepData(com.solvoria.android.sdk.common.core.SolvoriaRequestListener)
     */
    public void logoutForKeepData(SolvoriaRequestListener<Void> listener) {
        logoutForKeepData(listener, false);
    }

		/* (non Javadoc)
		 *
		 * @see com.solvoria.android.sdk.common.core.SolvoriaManager#logoutForKeepData(com.solvoria.android.sdk.common.core.SolvoriaRequestListener, boolean)
		 */
    public void logoutForKeepData(final SolvoriaRequestListener<Void> listener, final boolean allLogout) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SolvoriaRequestListener<Void> displayListener = new SolvoriaRequestListener<Void>() {

                        @Override
                        public void onSuccess(Void result) {
                            LogUtil.d(TAG, "ログアウトに成功しました。");
                            try {
                                // This must run before doLogout, because saveLoginUserInfo reads
                                // the id, token, ticket and app data that doLogout blanks.
                                saveLoginUserInfo();

                                doLogout();

                                allDisposeExecuteRequest();
                                callListenerOnSuccess(listener, null);
                            } catch (Throwable e) {
                                allDisposeExecuteRequest();
                                callListenerOnFailure(listener, e);
                            }
                        }

                        @Override
                        public void onFailure(Throwable exception) {

                            LogUtil.d(TAG, "ログアウトに失敗しました。");
                            allDisposeExecuteRequest();
                            callListenerOnFailure(listener, exception);
                        }
                    };
                    synchronized (lock) {
                        if (isShowDialog()) {
                            throw new AuthorizedConflictException("The Dailog has been conflict.");
                        }
                        dialog = new SolvoriaLogoutDialog(getContext(), SolvoriaConst.FRONTEND_SERVER_URL
                                + "logout", SolvoriaManagerImpl.this, displayListener, allLogout);
                        setOAuthClientInfo(getClientId(), getClientSecret(), getScope());
                        dialog.show();
                    }
                } catch (AuthorizedConflictException e) {
                    callListenerOnFailure(listener, e);
                } catch (Exception e) {
                    // Unlike logout, this wraps other exceptions in LogoutException without
                    // attaching the cause.
                    callListenerOnFailure(listener, new LogoutException("Failed to logout."));
                }
            }
        });
    }

    /* (non Javadoc)
     *
     * @see com.solvoria.android.sdk.common.core.SolvoriaManager#getSwitchUserList(com.solvoria.android.sdk.common.core.SolvoriaRequestListener)
     */
    public void getSwitchUserList(SolvoriaRequestListener<List<String>> listener) {
        try {
            SolvoriaUserInfoDao dao = new SolvoriaUserInfoDao(context);
            List<String> idList = dao.searchIdList();
            callListenerOnSuccess(listener, idList);
        } catch (Throwable e) {
            callListenerOnFailure(listener, e);
        }
    }

    /* (non Javadoc)
     *
     * @see com.solvoria.android.sdk.common.core.SolvoriaManager#switchUser(java.lang.String, com.solvoria.android.sdk.common.core.SolvoriaRequestListener)
     */
    public void switchUser(String id, SolvoriaRequestListener<Void> listener) {
        try {
            SolvoriaUserInfoDao dao = new SolvoriaUserInfoDao(context);
            SolvoriaUserInfo userInfo = dao.selectById(id);
            if (userInfo == null) {
                LogUtil.d(TAG, "ユーザー情報が取得出来ませんでした。");
                callListenerOnFailure(listener, new NotUserInfoException("ユーザー情報が取得出来ません"));
            } else {
                LogUtil.d(TAG, "ユーザー情報 >> " + JSON.encode(userInfo, true));
                saveLoginUserInfo();

                doLogout();

                allDisposeExecuteRequest();



                // The id must be written first, because setTicket(String) stores the ticket under
                // getLoginUserId, which reads this file. Swapping the order would store the ticket
                // under the previous user.
                setId(userInfo.userId);

                setOAuthToken(userInfo.token);

                setAppData(userInfo.appData);
                
                // setTicket stores nothing when the id or ticket is blank. setCookieTicket writes
                // the cookie in any case.
                setTicket(userInfo.ticket);
                setCookieTicket(userInfo.ticket);

                callListenerOnSuccess(listener, null);
            }
        } catch (Throwable e) {
            allDisposeExecuteRequest();
            callListenerOnFailure(listener, e);
        }
    }

    /* (non Javadoc)
     *
     * @see com.solvoria.android.sdk.common.core.SolvoriaManager#removeUser(java.lang.String, com.solvoria.android.sdk.common.core.SolvoriaRequestListener)
     */
    public void removeUser(String id, SolvoriaRequestListener<Void> listener) {
        try {
            if (id != null) {
                SolvoriaUserInfoDao dao = new SolvoriaUserInfoDao(context);
                SolvoriaUserInfo userInfo = dao.selectById(id);
                if (userInfo == null) {
                    LogUtil.d(TAG, "ユーザー情報が取得出来ませんでした。");
                    callListenerOnFailure(listener, new NotUserInfoException("ユーザー情報が取得出来ません"));
                    return;
                }
                dao.deleteById(id);
            }
            callListenerOnSuccess(listener, null);
        } catch (Throwable e) {
            callListenerOnFailure(listener, e);
        }
    }

    /**
     * The overloads without params pass null, and those without visible pass false. All of them
     * end in refreshOAuthToken, which opens a SolvoriaOAuthDialog.
     */
    public void refresh(SolvoriaRequestListener<Void> listener) {
        refresh(listener, null);
    }

    public void refresh(SolvoriaRequestListener<Void> listener, Map<String, String> params) {
        refreshOAuthToken(listener, params, false);
    }

    public void refresh(SolvoriaRequestListener<Void> listener, boolean visible) {
        refresh(listener, null, visible);
    }

    public void refresh(SolvoriaRequestListener<Void> listener, Map<String, String> params, boolean visible) {
        refreshOAuthToken(listener, params, visible);
    }

    /**
     * The overloads without a header listener pass null. This one sends an authorised GET, so a
     * missing or expired token leads to a refresh or authorize dialog before the request is sent.
     */
    public void sendGetRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting setting, String url,
            Map<String, String> parameterMap, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter) {
        sendGetRequest(apiTask, setting, url, parameterMap, listener, responseConverter, null);
    }

    public void sendGetRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting setting, String url,
            Map<String, String> parameterMap, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener) {
        checkOAuthAndSendRequest(apiTask, setting, url, HTTP_METHOD_GET,
                parameterMap, null, null,
                listener, responseConverter, headerListener, null);
    }

    /**
     * Requests sent without authority skip the token check. sendRequestInternal runs them with
     * isAuthority false, so a 401 in sync mode fails with UnauthorizedException and never starts a
     * refresh.
     */
    public void sendGetRequestWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting setting,
            String url,
            Map<String, String> parameterMap, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter) {
        sendGetRequestWithoutAuthority(apiTask, setting, url,
                parameterMap, listener, responseConverter, null);
    }

    public void sendGetRequestWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting setting,
            String url,
            Map<String, String> parameterMap, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener) {
        sendRequestWithoutAuthority(apiTask, setting, url, HTTP_METHOD_GET, parameterMap,
                null, null,
                listener, responseConverter, headerListener);
    }

    public void sendPostRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting setting, String url,
            Map<String, String> parameterMap, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter) {
        sendPostRequest(apiTask, setting, url, parameterMap, listener, responseConverter, null);
    }

    public void sendPostRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting setting, String url,
            Map<String, String> parameterMap, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener) {
        checkOAuthAndSendRequest(apiTask, setting, url, HTTP_METHOD_POST,
                parameterMap, null, null,
                listener, responseConverter, headerListener, null);
    }

    public void sendPostRequestWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting setting,
            String url,
            Map<String, String> parameterMap, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter) {
        sendPostRequestWithoutAuthority(apiTask, setting, url,
                parameterMap, listener, responseConverter, null);
    }

    public void sendPostRequestWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting setting,
            String url,
            Map<String, String> parameterMap, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener) {
        sendRequestWithoutAuthority(apiTask, setting, url, HTTP_METHOD_POST, parameterMap,
                null, null,
                listener, responseConverter, headerListener);
    }

    public void sendPostRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting setting, String url,
            Object parameter, String[] excepts,
            SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter) {
        sendPostRequest(apiTask, setting, url, parameter, excepts, listener, responseConverter,
                null);
    }

    /**
     * Wraps the object and the exclusion list in an RPCInputDto with no method name. The parameter
     * map is null, so the body comes only from the DTO.
     */
    public void sendPostRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting setting, String url,
            Object parameter, String[] excepts, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener) {
        RPCInputDto dto = new RPCInputDto();
        dto.data = parameter;
        dto.excepts = excepts;
        checkOAuthAndSendRequest(apiTask, setting, url, HTTP_METHOD_POST,
                null, null, dto,
                listener, responseConverter, headerListener, null);
    }

    public void sendPostRequestWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting setting,
            String url,
            Object parameter, String[] excepts, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter) {
        sendPostRequestWithoutAuthority(apiTask, setting, url, parameter, excepts, listener,
                responseConverter, null);
    }

    /**
     * Same DTO wrapping as the authorised variant, but sent through the path without a token
     * check.
     */
    public void sendPostRequestWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting setting,
            String url,
            Object parameter, String[] excepts, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener) {
        RPCInputDto dto = new RPCInputDto();
        dto.data = parameter;
        dto.excepts = excepts;
        sendRequestWithoutAuthority(apiTask, setting, url, HTTP_METHOD_POST, null,
                null, dto,
                listener, responseConverter, headerListener);
    }

    public void sendMultipartRequestByByteArray(SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting, String url,
            Map<String, String> parameterMap,
            Map<String, byte[]> fileParameterMap, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter) {
        sendMultipartRequestByByteArray(apiTask, setting, url, parameterMap, fileParameterMap,
                listener, responseConverter,
                null);
    }

    /**
     * Authorised multipart POST. Text fields go in parameterMap and byte parts in
     * fileParameterMap, keyed by part name.
     */
    public void sendMultipartRequestByByteArray(SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting, String url,
            Map<String, String> parameterMap,
            Map<String, byte[]> fileParameterMap, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter,
            SolvoriaCustomHeaderListener headerListener) {
        checkOAuthAndSendRequest(apiTask, setting, url, HTTP_METHOD_POST,
                parameterMap, fileParameterMap, null,
                listener, responseConverter, headerListener, null);
    }

    public void sendMultipartRequestByByteArrayWithoutAuthority(SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting, String url,
            Map<String, String> parameterMap,
            Map<String, byte[]> fileParameterMap, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter) {
        sendMultipartRequestByByteArrayWithoutAuthority(apiTask, setting, url, parameterMap,
                fileParameterMap, listener,
                responseConverter, null);
    }

    public void sendMultipartRequestByByteArrayWithoutAuthority(SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting, String url,
            Map<String, String> parameterMap,
            Map<String, byte[]> fileParameterMap, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter,
            SolvoriaCustomHeaderListener headerListener) {
        sendRequestWithoutAuthority(apiTask, setting, url, HTTP_METHOD_POST,
                parameterMap, fileParameterMap,
                null, listener, responseConverter, headerListener);
    }

    public void sendMultipartRequestByByteArray(SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting, String url,
            Map<String, String> parameterMap,
            Map<String, byte[]> fileParameterMap, String name, String contentType,
            String charset, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter) {
        sendMultipartRequestByByteArray(apiTask, setting, url, parameterMap, fileParameterMap,
                name,
                contentType, charset, listener, responseConverter, null);
    }

    /**
     * Adds the part name, content type and charset as reserved FILEPART_* entries in the text
     * parameters; null or empty values are left out. A non-null caller map is changed in place, so
     * reusing it in a later call carries these entries along.
     */
    public void sendMultipartRequestByByteArray(SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting, String url,
            Map<String, String> parameterMap,
            Map<String, byte[]> fileParameterMap, String name, String contentType,
            String charset, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter,
            SolvoriaCustomHeaderListener headerListener) {

        if (parameterMap == null) {
            parameterMap = new HashMap<String, String>();
        }
        if (name != null && name.length() > 0) {
            parameterMap.put("FILEPART_NAME", name);
        }
        if (contentType != null && contentType.length() > 0) {
            parameterMap.put("FILEPART_CONTENT_TYPE", contentType);
        }
        if (charset != null && charset.length() > 0) {
            parameterMap.put("FILEPART_CHARSET", charset);
        }
        sendMultipartRequestByByteArray(apiTask, setting, url, parameterMap, fileParameterMap,
                listener, responseConverter,
                headerListener);
    }

    public void sendMultipartRequestByByteArrayWithoutAuthority(SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting, String url,
            Map<String, String> parameterMap,
            Map<String, byte[]> fileParameterMap, String name, String contentType,
            String charset, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter) {
        sendMultipartRequestByByteArrayWithoutAuthority(apiTask, setting, url, parameterMap,
                fileParameterMap, name,
                contentType, charset, listener, responseConverter, null);
    }

    /**
     * Same FILEPART_* handling as the authorised variant, then sent without a token check.
     */
    public void sendMultipartRequestByByteArrayWithoutAuthority(SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting, String url,
            Map<String, String> parameterMap,
            Map<String, byte[]> fileParameterMap, String name, String contentType,
            String charset, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter,
            SolvoriaCustomHeaderListener headerListener) {

        if (parameterMap == null) {
            parameterMap = new HashMap<String, String>();
        }
        if (name != null && name.length() > 0) {
            parameterMap.put("FILEPART_NAME", name);
        }
        if (contentType != null && contentType.length() > 0) {
            parameterMap.put("FILEPART_CONTENT_TYPE", contentType);
        }
        if (charset != null && charset.length() > 0) {
            parameterMap.put("FILEPART_CHARSET", charset);
        }
        sendMultipartRequestByByteArrayWithoutAuthority(apiTask, setting, url, parameterMap,
                fileParameterMap, listener,
                responseConverter, headerListener);
    }

    public void sendMultipartRequestByInputStream(SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting, String url,
            Map<String, String> parameterMap,
            Map<String, java.io.InputStream> fileParameterMap, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter) {
        sendMultipartRequestByInputStream(apiTask, setting, url, parameterMap, fileParameterMap,
                listener, responseConverter,
                null);
    }

    /**
     * Reads each stream fully into memory on the calling thread before anything is sent. Each
     * stream that is read is closed in finally, even when reading fails. Entries with a null
     * stream are dropped. A read error is thrown to the caller as ServerCallException rather than
     * passed to the listener.
     */
    public void sendMultipartRequestByInputStream(SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting, String url,
            Map<String, String> parameterMap,
            Map<String, java.io.InputStream> fileParameterMap, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter,
            SolvoriaCustomHeaderListener headerListener) {
        Map<String, byte[]> byteArrayFileParameterMap = null;
        if (fileParameterMap != null) {
            byteArrayFileParameterMap = new HashMap<String, byte[]>(fileParameterMap.size());
            for (Map.Entry<String, InputStream> entry : fileParameterMap.entrySet()) {
                if (entry.getValue() != null) {
                    try {
                        byte[] byteArray = IOUtil.getBytes(entry.getValue());
                        byteArrayFileParameterMap.put(entry.getKey(), byteArray);
                    } catch (IOException e) {
                        throw new ServerCallException("input stream read error", e);
                    } finally {
                        IOUtil.closeQuietly(entry.getValue());
                    }
                }
            }
        }
        sendMultipartRequestByByteArray(apiTask, setting, url, parameterMap, byteArrayFileParameterMap,
                listener, responseConverter, headerListener);
    }

    public void sendMultipartRequestByInputStreamWithoutAuthority(SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting,
            String url, Map<String, String> parameterMap,
            Map<String, java.io.InputStream> fileParameterMap, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter) {
        sendMultipartRequestByInputStreamWithoutAuthority(apiTask, setting, url, parameterMap,
                fileParameterMap, listener,
                responseConverter, null);
    }

    /**
     * Converts streams to byte arrays the same way as the authorised variant, then sends without a
     * token check.
     */
    public void sendMultipartRequestByInputStreamWithoutAuthority(SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting,
            String url, Map<String, String> parameterMap,
            Map<String, java.io.InputStream> fileParameterMap, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter,
            SolvoriaCustomHeaderListener headerListener) {
        Map<String, byte[]> byteArrayFileParameterMap = null;
        if (fileParameterMap != null) {
            byteArrayFileParameterMap = new HashMap<String, byte[]>(fileParameterMap.size());
            for (Map.Entry<String, InputStream> entry : fileParameterMap.entrySet()) {
                if (entry.getValue() != null) {
                    try {
                        byte[] byteArray = IOUtil.getBytes(entry.getValue());
                        byteArrayFileParameterMap.put(entry.getKey(), byteArray);
                    } catch (IOException e) {
                        throw new ServerCallException("input stream read error", e);
                    } finally {
                        IOUtil.closeQuietly(entry.getValue());
                    }
                }
            }
        }
        sendMultipartRequestByByteArrayWithoutAuthority(apiTask, setting, url, parameterMap,
                byteArrayFileParameterMap, listener,
                responseConverter, headerListener);
    }

    public void sendMultipartRequestByInputStream(SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting, String url,
            Map<String, String> parameterMap,
            Map<String, java.io.InputStream> fileParameterMap, String name, String contentType,
            String charset, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter) {
        sendMultipartRequestByInputStream(apiTask, setting, url, parameterMap, fileParameterMap,
                name,
                contentType, charset, listener, responseConverter, null);
    }

    /**
     * Adds the FILEPART_* entries to the text parameters, then converts the streams through the
     * overload without names.
     */
    public void sendMultipartRequestByInputStream(SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting, String url,
            Map<String, String> parameterMap,
            Map<String, java.io.InputStream> fileParameterMap, String name, String contentType,
            String charset, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter,
            SolvoriaCustomHeaderListener headerListener) {
        if (parameterMap == null) {
            parameterMap = new HashMap<String, String>();
        }
        if (name != null && name.length() > 0) {
            parameterMap.put("FILEPART_NAME", name);
        }
        if (contentType != null && contentType.length() > 0) {
            parameterMap.put("FILEPART_CONTENT_TYPE", contentType);
        }
        if (charset != null && charset.length() > 0) {
            parameterMap.put("FILEPART_CHARSET", charset);
        }
        sendMultipartRequestByInputStream(apiTask, setting, url, parameterMap, fileParameterMap,
                listener, responseConverter,
                headerListener);
    }

    public void sendMultipartRequestByInputStreamWithoutAuthority(SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting,
            String url, Map<String, String> parameterMap,
            Map<String, java.io.InputStream> fileParameterMap, String name, String contentType,
            String charset, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter) {
        sendMultipartRequestByInputStreamWithoutAuthority(apiTask, setting, url, parameterMap,
                fileParameterMap, name,
                contentType, charset, listener, responseConverter, null);
    }

    /**
     * Same FILEPART_* handling, then the streams are read and sent without a token check.
     */
    public void sendMultipartRequestByInputStreamWithoutAuthority(SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting,
            String url, Map<String, String> parameterMap,
            Map<String, java.io.InputStream> fileParameterMap, String name, String contentType,
            String charset, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter,
            SolvoriaCustomHeaderListener headerListener) {
        if (parameterMap == null) {
            parameterMap = new HashMap<String, String>();
        }
        if (name != null && name.length() > 0) {
            parameterMap.put("FILEPART_NAME", name);
        }
        if (contentType != null && contentType.length() > 0) {
            parameterMap.put("FILEPART_CONTENT_TYPE", contentType);
        }
        if (charset != null && charset.length() > 0) {
            parameterMap.put("FILEPART_CHARSET", charset);
        }
        sendMultipartRequestByInputStreamWithoutAuthority(apiTask, setting, url, parameterMap,
                fileParameterMap, listener,
                responseConverter, headerListener);
    }

    public void sendPutRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting setting, String url,
            Map<String, String> parameterMap, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter) {
        sendPutRequest(apiTask, setting, url, parameterMap, listener, responseConverter, null);
    }

    /**
     * Authorised PUT with only text parameters.
     */
    public void sendPutRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting setting, String url,
            Map<String, String> parameterMap, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener) {
        checkOAuthAndSendRequest(apiTask, setting, url, HTTP_METHOD_PUT, parameterMap,
                null, null,
                listener, responseConverter, headerListener, null);
    }

    public void sendPutRequestWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting setting,
            String url,
            Map<String, String> parameterMap, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter) {
        sendPutRequestWithoutAuthority(apiTask, setting, url, parameterMap,
                listener, responseConverter, null);
    }

    public void sendPutRequestWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting setting,
            String url,
            Map<String, String> parameterMap, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener) {
        sendRequestWithoutAuthority(apiTask, setting, url, HTTP_METHOD_PUT, parameterMap,
                null, null,
                listener, responseConverter, headerListener);
    }

    public void sendPutRequestByByteArray(SolvoriaApiTask apiTask, SolvoriaApiSetting setting,
            String url,
            Map<String, String> parameterMap, byte[] byteArray, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter) {
        sendPutRequestByByteArray(apiTask, setting, url, parameterMap, byteArray, listener,
                responseConverter, null);
    }

    /**
     * A non-null byte array becomes the single part named file. A null array leaves
     * fileParameterMap null, which gives a PUT with only text parameters.
     */
    public void sendPutRequestByByteArray(SolvoriaApiTask apiTask, SolvoriaApiSetting setting,
            String url,
            Map<String, String> parameterMap, byte[] byteArray, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter,
            SolvoriaCustomHeaderListener headerListener) {
        Map<String, byte[]> fileParameterMap = null;
        if (byteArray != null) {
            fileParameterMap = new HashMap<String, byte[]>();
            fileParameterMap.put("file", byteArray);
        }
        checkOAuthAndSendRequest(apiTask, setting, url, HTTP_METHOD_PUT, parameterMap,
                fileParameterMap, null,
                listener, responseConverter, headerListener, null);
    }

    public void sendPutRequestByByteArrayWithoutAuthority(SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting, String url,
            Map<String, String> parameterMap, byte[] byteArray, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter) {
        sendPutRequestByByteArrayWithoutAuthority(apiTask, setting, url, parameterMap, byteArray,
                listener, responseConverter,
                null);
    }

    /**
     * Same single file part as the authorised variant, sent without a token check.
     */
    public void sendPutRequestByByteArrayWithoutAuthority(SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting, String url,
            Map<String, String> parameterMap, byte[] byteArray, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter,
            SolvoriaCustomHeaderListener headerListener) {
        Map<String, byte[]> fileParameterMap = null;
        if (byteArray != null) {
            fileParameterMap = new HashMap<String, byte[]>();
            fileParameterMap.put("file", byteArray);
        }
        sendRequestWithoutAuthority(apiTask, setting, url, HTTP_METHOD_PUT, parameterMap,
                fileParameterMap, null,
                listener, responseConverter, headerListener);
    }

    public void sendPutRequestByInputStream(SolvoriaApiTask apiTask, SolvoriaApiSetting setting,
            String url,
            Map<String, String> parameterMap, InputStream is, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter) {
        sendPutRequestByInputStream(apiTask, setting, url, parameterMap, is, listener,
                responseConverter, null);
    }

    /**
     * Reads the stream fully into memory on the calling thread and closes it. A read error is
     * thrown as ServerCallException, and a null stream sends no file part.
     */
    public void sendPutRequestByInputStream(SolvoriaApiTask apiTask, SolvoriaApiSetting setting,
            String url,
            Map<String, String> parameterMap, InputStream is, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter,
            SolvoriaCustomHeaderListener headerListener) {
        byte[] byteArray = null;
        if (is != null) {
            try {
                byteArray = IOUtil.getBytes(is);
            } catch (IOException e) {
                throw new ServerCallException("input stream read error", e);
            } finally {
                IOUtil.closeQuietly(is);
            }
        }
        sendPutRequestByByteArray(apiTask, setting, url, parameterMap, byteArray,
                listener, responseConverter,
                headerListener);
    }

    public void sendPutRequestByInputStreamWithoutAuthority(SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting, String url,
            Map<String, String> parameterMap, InputStream is, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter) {
        sendPutRequestByInputStreamWithoutAuthority(apiTask, setting, url, parameterMap, is,
                listener, responseConverter,
                null);
    }

    /**
     * Reads and closes the stream like the authorised variant, then sends the bytes without a
     * token check.
     */
    public void sendPutRequestByInputStreamWithoutAuthority(SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting, String url,
            Map<String, String> parameterMap, InputStream is, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter,
            SolvoriaCustomHeaderListener headerListener) {
        byte[] byteArray = null;
        if (is != null) {
            try {
                byteArray = IOUtil.getBytes(is);
            } catch (IOException e) {
                throw new ServerCallException("input stream read error", e);
            } finally {
                IOUtil.closeQuietly(is);
            }
        }
        sendPutRequestByByteArrayWithoutAuthority(apiTask, setting, url, parameterMap, byteArray,
                listener, responseConverter,
                headerListener);
    }

    public void sendDeleteRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting setting, String url,
            Map<String, String> parameterMap, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter) {
        sendDeleteRequest(apiTask, setting, url, parameterMap, listener, responseConverter, null);
    }

    /**
     * Authorised DELETE. Parameters go in parameterMap.
     */
    public void sendDeleteRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting setting, String url,
            Map<String, String> parameterMap, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter, SolvoriaCustomHeaderListener headerListener) {
        checkOAuthAndSendRequest(apiTask, setting, url, HTTP_METHOD_DELETE, parameterMap,
                null, null,
                listener, responseConverter, headerListener, null);
    }

    public void sendDeleteRequestWithoutAuthority(SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting,
            String url, Map<String, String> parameterMap, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter) {
        sendDeleteRequestWithoutAuthority(apiTask, setting, url, parameterMap, listener,
                responseConverter,
                null);
    }

    public void sendDeleteRequestWithoutAuthority(SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting,
            String url, Map<String, String> parameterMap, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter,
            SolvoriaCustomHeaderListener headerListener) {
        sendRequestWithoutAuthority(apiTask, setting, url, HTTP_METHOD_DELETE, parameterMap,
                null,
                null, listener, responseConverter, headerListener);
    }

    public void sendRPCRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting setting, String url,
            String methodName,
            SolvoriaRequestListener listener, Object... args) {
        sendRPCRequest(apiTask, setting, url, methodName, listener, null, args);
    }

    /**
     * Sends a POST whose body is an RPCInputDto with this method name and arguments. No response
     * converter is passed, so the result is whatever the request layer produces by default.
     */
    public void sendRPCRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting setting, String url,
            String methodName,
            SolvoriaRequestListener listener, SolvoriaCustomHeaderListener headerListener,
            Object... args) {
        RPCInputDto inputDto = createRPCInputDto(methodName, args);
        checkOAuthAndSendRequest(apiTask, setting, url, HTTP_METHOD_POST, null,
                null, inputDto,
                listener, null, headerListener, null);
    }

    public void sendRPCRequestWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting setting,
            String url,
            String methodName, SolvoriaRequestListener listener, Object... args) {
        sendRPCRequestWithoutAuthority(apiTask, setting, url, methodName, listener, null, args);
    }

    /**
     * Same RPC body, sent without a token check.
     */
    public void sendRPCRequestWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting setting,
            String url,
            String methodName, SolvoriaRequestListener listener,
            SolvoriaCustomHeaderListener headerListener, Object... args) {
        RPCInputDto inputDto = createRPCInputDto(methodName, args);
        sendRequestWithoutAuthority(apiTask, setting, url, HTTP_METHOD_POST, null,
                null, inputDto,
                listener, null, headerListener);
    }

    /**
     * A request with a null url completes at once with a null success result. This is how a
     * login-only request finishes once a token is available. Otherwise it is sent as a first,
     * authorised attempt.
     */
    public void sendRequest(SolvoriaRequestInfo requestInfo) {
        if (requestInfo.url == null) {
            callListenerOnSuccess(requestInfo.listener, null);
            return;
        }
        this.sendRequestInternal(requestInfo, false, true);
    }

    /**
     * Returns a dynamic proxy for the interface. Each call on it goes to
     * RPCProxyInvocationHandler, which holds the task, setting, url, this manager and
     * isNeedAuthority true.
     */
    public <T> T createRPCProxy(Class<T> targetInterface, SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting,
            String url, SolvoriaRequestListener listener) throws IllegalArgumentException {
        return createRPCProxyInternal(targetInterface, apiTask, setting, url, true, listener, null);
    }

    public <T> T createRPCProxy(Class<T> targetInterface, SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting,
            String url, SolvoriaRequestListener listener, SolvoriaCustomHeaderListener headerListener)
            throws IllegalArgumentException {
        return createRPCProxyInternal(targetInterface, apiTask, setting, url, true, listener,
                headerListener);
    }

    /**
     * Same proxy, but built with isNeedAuthority false.
     */
    public <T> T createRPCProxyWithoutAuthority(Class<T> targetInterface, SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting,
            String url, SolvoriaRequestListener listener) throws IllegalArgumentException {
        return createRPCProxyInternal(targetInterface, apiTask, setting, url, false, listener, null);
    }

    public <T> T createRPCProxyWithoutAuthority(Class<T> targetInterface, SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting,
            String url, SolvoriaRequestListener listener, SolvoriaCustomHeaderListener headerListener)
            throws IllegalArgumentException {
        return createRPCProxyInternal(targetInterface, apiTask, setting, url, false, listener,
                headerListener);
    }

    /**
     * The new client id takes effect at once for the token and id file names. It does not change a
     * SolvoriaSSO instance that getSolvoriaSSO has already created.
     */
    public void setOAuthClientInfo(String clientId, String clientSecret, String scope) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.scope = scope;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getScope() {
        return scope;
    }

    /**
     * Loads, decrypts and decodes the stored token on every call; nothing is cached. Any exception
     * while loading, decrypting, decoding or converting is logged and results in null, so callers
     * see null both when there is no token and when the stored data cannot be read.
     */
    @SuppressWarnings("unchecked")
    public SolvoriaOAuthToken getOAuthToken() {
        try {

            String jsonStr = FileUtil.loadString(context, getOAuthTokenFileName());
            if (jsonStr != null) {
                if (jsonStr != null && !jsonStr.equals("")) {
                    jsonStr = SolvoriaCryptor.decrypt(jsonStr);
                }
                Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(jsonStr);
                String accessToken = ClassUtil.adjustObjectType(jsonMap.get("accessToken"),
                        String.class);
                String refreshToken = ClassUtil.adjustObjectType(jsonMap.get("refreshToken"),
                        String.class);
                // The value is unboxed into a primitive long, so a missing or non-numeric expire
                // entry throws. The catch then turns that into null.
                long expire = ClassUtil.adjustObjectType(jsonMap.get("expire"), Long.class);
                return new SolvoriaOAuthToken(accessToken, refreshToken, expire);
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "トークン情報の読み込みに失敗しました");
        }
        return null;
    }

    public void deleteOAuthToken() {
        deleteOAuthToken(false);
    }

    /**
     * Blanks the token and id files by writing an empty string rather than deleting them, and
     * clears the parked request queue. Passing true also removes all cookies.
     */
    public void deleteOAuthToken(boolean removeCookies) {
        List<String> fileNameList = new ArrayList<String>();
        fileNameList.add(getOAuthTokenFileName());
        fileNameList.add(getIdFileName());
        if (removeCookies) {
            invalidateFileAndCookie(fileNameList);
        } else {
            invalidateFile(fileNameList);
        }
    }

    public boolean isOnline() {
        return NetworkUtil.isConnected(getContext());
    }

    /**
     * Returns the stored text unchanged when it is blank. Otherwise it returns the decrypted
     * value, or the raw stored value when decryption throws.
     */
    public String getLoginUserId() {
        String id = FileUtil.loadString(context, getIdFileName());
        if (id != null && !id.equals("")) {
            try {
                id = SolvoriaCryptor.decrypt(id);
            } catch (Exception e) {
                //復号化失敗時のデータ互換のため処理なし
            }
        }
        return id;
    }

    /**
     * The expiry is an absolute time in milliseconds. With the clock at 1,000,000, an expiry of
     * 1,000,500 is still valid and 999,999 is not. An unreadable or missing token file gives
     * false.
     */
    public boolean isAvailableOAuthToken() {
        //トークンが取得出来ていれば期限が無い場合も認証済とみなす。
        SolvoriaOAuthToken token = getOAuthToken();
        return (token != null && (token.getExpire() == 0 || token.getExpire() >= System
                .currentTimeMillis()));
    }

    public String getOAuthAuthorizeURL() {
        return getOAuthAuthorizeURL(null);
    }

    public String getOAuthAuthorizeURL(Map<String, String> params) {
        return getOAuthAuthorizeURL(params, false);
    }
    
    /**
     * Builds the authorize URL from the caller's params, filling client_id, response_type and
     * scope only where the caller has not set them. Filled values are URL-encoded except
     * response_type. A non-null caller map is changed in place. The values are joined without
     * further encoding, so caller-supplied values must already be encoded.
     */
    public String getOAuthAuthorizeURL(Map<String, String> params, boolean ssoFlg) {
        try {
            String redirectUrl = "";
            if (SolvoriaConst.SET_REDIRECT_URL) {
                redirectUrl = SolvoriaConst.REDIRECT_URL;
            }
            if (params == null) {
                params = new HashMap<String, String>();
            }

            if (!params.containsKey("client_id")) {
                params.put("client_id", URLEncoder.encode(clientId, "UTF-8"));
            }
            if (!params.containsKey("response_type")) {
                params.put("response_type", SolvoriaConst.RESPONSE_TYPE);
            }
            if (!params.containsKey("scope")) {
                params.put("scope", URLEncoder.encode(scope, "UTF-8"));
            }
            // redirect_uri is added only when SolvoriaConst.SET_REDIRECT_URL is set, because
            // redirectUrl stays empty otherwise.
            if (!params.containsKey("redirect_uri") && !"".equals(redirectUrl)) {
                params.put("redirect_uri", URLEncoder.encode(
                        redirectUrl, "UTF-8"));
            }

            String paramsStr = convertParameterMapToString(params);
            
            String url;
            // The SSO endpoint is used only when SSO is enabled and the caller asks for it,
            // falling back to OAUTH_SERVER_URL plus sso. Otherwise a non-empty AUTHORIZE_URL wins
            // over OAUTH_SERVER_URL plus authorize.
            if (SolvoriaConst.SSO_ENABLE && ssoFlg) {
                //SSO機能を利用時の認証要求URL
                String ssoUrl = SolvoriaConst.SSO_AUTHORIZE_URL;
                if (ssoUrl == null) {
                    ssoUrl = SolvoriaConst.OAUTH_SERVER_URL + "sso";
                }
                url = ssoUrl + "?" + paramsStr;
            } else {
                if (SolvoriaConst.AUTHORIZE_URL != null && !SolvoriaConst.AUTHORIZE_URL.equals("")) {
                    // 拡張URLを利用
                    url = SolvoriaConst.AUTHORIZE_URL + "?" + paramsStr;
                } else {
                    url = SolvoriaConst.OAUTH_SERVER_URL + "authorize" + "?" + paramsStr;
                }
            }
            return url;
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so URLEncoder is not expected to throw here.
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens the connect dialog for the provider on the main thread. A visible dialog gives
     * AuthorizedConflictException, and other errors are reported as UnauthorizedException without
     * their cause.
     */
    public void showAddConnectDialog(final Provider provider,
            final SolvoriaRequestListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        if (isShowDialog()) {
                            throw new AuthorizedConflictException("The Dailog has been conflict.");
                        }
                        dialog = new SolvoriaAddConnectDialog(getContext(), provider, SolvoriaManagerImpl.this, listener);
                        setOAuthClientInfo(getClientId(), getClientSecret(), getScope());
                        dialog.show();
                    }
                } catch (AuthorizedConflictException e) {
                    callListenerOnFailure(listener, e);
                } catch (Exception e) {
                    callListenerOnFailure(listener, new UnauthorizedException("Failed to addConnect."));
                }
            }
        });
    }

    /**
     * With a stored token, getMe first checks it against the server. If getMe reports a failure,
     * login runs and the purchase dialog opens after it succeeds. With no stored token, login runs
     * directly. Both success listeners open the same SolvoriaPurchaseDialog under lock.
     */
    public void showPurchaseCoinDialog(final SolvoriaRequestListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final SolvoriaRequestListener<Void> loginListener = new SolvoriaRequestListener<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            LogUtil.d(TAG, "トークンのリフレッシュに成功しました。");
                            try {
                                synchronized (lock) {
                                    if (isShowDialog()) {
                                        throw new AuthorizedConflictException("The Dailog has been conflict.");
                                    }
                                    dialog = new SolvoriaPurchaseDialog(getContext(), SolvoriaManagerImpl.this, listener, false);
                                    setOAuthClientInfo(getClientId(), getClientSecret(), getScope());
                                    dialog.show();
                                }
                            } catch (AuthorizedConflictException e) {
                                callListenerOnFailure(listener, e);
                            } catch (Exception e) {
                                callListenerOnFailure(listener, new PurchaseException("Failed to show purchase dialog.", e));
                            }
                        }

                        @Override
                        public void onFailure(Throwable exception) {
                            // Calls the caller's listener directly, without callListenerOnFailure,
                            // so force and retryFlg are not reset and the listener must not be
                            // null.
                            listener.onFailure(exception);
                        }
                    };
                    SolvoriaRequestListener<String> getMeListener = new SolvoriaRequestListener<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtil.d(TAG, "トークンのリフレッシュに成功しました。");
                            try {
                                synchronized (lock) {
                                    if (isShowDialog()) {
                                        throw new AuthorizedConflictException("The Dailog has been conflict.");
                                    }
                                    dialog = new SolvoriaPurchaseDialog(getContext(), SolvoriaManagerImpl.this, listener, false);
                                    setOAuthClientInfo(getClientId(), getClientSecret(), getScope());
                                    dialog.show();
                                }
                            } catch (AuthorizedConflictException e) {
                                callListenerOnFailure(listener, e);
                            } catch (Exception e) {
                                callListenerOnFailure(listener, new PurchaseException("Failed to show purchase dialog.", e));
                            }
                        }

                        @Override
                        public void onFailure(Throwable exception) {
                            // getMe reports failure through this callback for non-200 responses,
                            // which leads to a full login. Exceptions thrown while calling the
                            // server come out of getMe itself and are caught by the outer catch as
                            // PurchaseException.
                            login(loginListener);
                        }
                    };

                    SolvoriaOAuthToken oAuthToken = getOAuthToken();
                    if (oAuthToken != null) {
                        getMe(getMeListener);
                    } else {
                        login(loginListener);
                    }

                } catch (Exception e) {
                    callListenerOnFailure(listener, new PurchaseException("Failed to purchase."));
                }
            }
        });
    }

    /**
     * Same token check and login fallback as showPurchaseCoinDialog, but the dialog is a
     * SolvoriaPaymentDialog built with the given payment.
     */
    public void showPurchaseItemDialog(final SolvoriaRequestListener listener, final Payment payment) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final SolvoriaRequestListener<Void> loginListener = new SolvoriaRequestListener<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            LogUtil.d(TAG, "認証に成功しました。");
                            try {
                                synchronized (lock) {
                                    if (isShowDialog()) {
                                        throw new AuthorizedConflictException("The Dailog has been conflict.");
                                    }
                                    dialog = new SolvoriaPaymentDialog(getContext(), SolvoriaManagerImpl.this, listener, payment, false);
                                    setOAuthClientInfo(getClientId(), getClientSecret(), getScope());
                                    dialog.show();
                                }
                            } catch (AuthorizedConflictException e) {
                                callListenerOnFailure(listener, e);
                            } catch (Exception e) {
                                callListenerOnFailure(listener, new PurchaseException("Failed to show payment dialog."));
                            }
                        }

                        @Override
                        public void onFailure(Throwable exception) {
                            // Forwards the login failure directly to the caller's listener,
                            // bypassing the flag reset in callListenerOnFailure.
                            listener.onFailure(exception);
                        }
                    };
                    SolvoriaRequestListener<String> getMeListener = new SolvoriaRequestListener<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtil.d(TAG, "getMeに成功しました。");
                            try {
                                synchronized (lock) {
                                    if (isShowDialog()) {
                                        throw new AuthorizedConflictException("The Dailog has been conflict.");
                                    }
                                    dialog = new SolvoriaPaymentDialog(getContext(), SolvoriaManagerImpl.this, listener, payment, false);
                                    setOAuthClientInfo(getClientId(), getClientSecret(), getScope());
                                    dialog.show();
                                }
                            } catch (AuthorizedConflictException e) {
                                callListenerOnFailure(listener, e);
                            } catch (Exception e) {
                                callListenerOnFailure(listener, new PurchaseException(
                                        "Failed to show payment dialog."));
                            }
                        }

                        @Override
                        public void onFailure(Throwable exception) {
                            // A non-200 getMe result falls back to a full login, whose success
                            // listener then opens the payment dialog.
                            login(loginListener);
                        }
                    };
                    
                    SolvoriaOAuthToken oAuthToken = getOAuthToken();
                    if (oAuthToken != null) {
                        getMe(getMeListener);
                    } else {
                        login(loginListener);
                    }
                } catch (Exception e) {
                    callListenerOnFailure(listener, new PurchaseException("Failed to purchase items."));
                }
            }
        });
    }

    /**
     * The overloads without provider or params pass null for them.
     */
    public void showOAuthAuthorizeDisplay(final long requestID) {
        showOAuthAuthorizeDisplay(requestID, null);
    }

    public void showOAuthAuthorizeDisplay(final long requestID, final Provider provider) {
        showOAuthAuthorizeDisplay(requestID, provider, null);
    }

    /**
     * Takes the first branch when the official app passes validateOfficialApp and this app is not
     * it; that branch uses the SSO authorize URL. Otherwise, when the official app is missing or
     * invalid or this app is the official app, it uses the plain authorize URL. The requestID must
     * have been registered in SolvoriaRequestInfoHolder, because both error paths remove it from
     * there.
     */
    public void showOAuthAuthorizeDisplay(final long requestID, final Provider provider,
            final Map<String, String> params) {
        if (this.validateOfficialApp() && this.isOfficialApp() == false) {
            this.requestID = requestID;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (lock) {
                            if (isShowDialog()) {
                                throw new AuthorizedConflictException("The Dailog has been conflict.");
                            }
                            
                            //SSO機能を利用している場合は、優先でトラッキングコードは通知しない。
                            if (!SolvoriaConst.SSO_ENABLE) {
                                TrackingUtil.sendTrack(SolvoriaManagerImpl.this, context, "kpi-view", "app-normal_login", SessionIdUtil.getId(context));
                            }
                            // ssoFlg true selects the SSO endpoint only when
                            // SolvoriaConst.SSO_ENABLE is also set. The caller's params map may be
                            // changed by getOAuthAuthorizeURL.
                            dialog = new SolvoriaOAuthDialog(getContext(), getOAuthAuthorizeURL(params, true),
                                    SolvoriaManagerImpl.this, requestID, provider);
                            setOAuthClientInfo(getClientId(), getClientSecret(), getScope());
                            dialog.show();
                        }
                    } catch (AuthorizedConflictException e) {
                        // On a conflict, the registered request is both added to the parked queue
                        // as an authorised retry and reported to its listener with the conflict
                        // exception. The parked copy can be replayed after the current dialog has
                        // finished.
                        SolvoriaRequestInfo requestInfo = SolvoriaRequestInfoHolder.getInstance().getAndRemove(requestID);
                        setShowLoginRequestInfoQueue(requestInfo, true, true);
                        callListenerOnFailure(requestInfo.listener, e);
                    } catch (Exception e) {
                        SolvoriaRequestInfo requestInfo = SolvoriaRequestInfoHolder.getInstance().getAndRemove(requestID);
                        callListenerOnFailure(requestInfo.listener, new UnauthorizedException("unauthorized", e));
                    }
                }
            });
        } else {
            // Inside the official app, the locally stored SSO ticket is written as the ticket
            // cookie before the dialog loads, so the authorize page can read it.
            if (isOfficialApp()) {
                setCookieTicket(getSsoTicket());
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (lock) {
                            if (isShowDialog()) {
                                throw new AuthorizedConflictException("The Dailog has been conflict.");
                            }
                            // Copies the params so that adding the app entry below does not change
                            // the caller's map.
                            Map<String, String> paramsTmp;
                            if ( params != null ) { 
                                paramsTmp = new HashMap<String, String>( params ); 
                            } else { 
                                paramsTmp = new HashMap<String, String>();
                            }


                            // SSO is on, but this branch runs because the official app failed
                            // validation. The authorize request is then marked with app=none.
                            if (SolvoriaConst.SSO_ENABLE && !isOfficialApp() ) {
                                paramsTmp.put("app", "none");
                                //SSO機能を利用しているアプリから、SSO機能をサポートしないアプリが利用された場合のログインをトラッキング
                                TrackingUtil.sendTrack(SolvoriaManagerImpl.this, context, "kpi-view", "app-sso-app_none_login", SessionIdUtil.getId(context));
                            } else {
                                //SSO機能を利用せず直接認証された場合のログインをトラッキング
                                TrackingUtil.sendTrack(SolvoriaManagerImpl.this, context, "kpi-view", "app-normal_login", SessionIdUtil.getId(context));
                            }

                            dialog = new SolvoriaOAuthDialog(
                                    getContext(), getOAuthAuthorizeURL(paramsTmp),
                                    SolvoriaManagerImpl.this,
                                    requestID, provider);
                            setOAuthClientInfo(getClientId(), getClientSecret(), getScope());
                            dialog.show();
                        }
                    } catch (AuthorizedConflictException e) {
                        SolvoriaRequestInfo requestInfo = SolvoriaRequestInfoHolder.getInstance().getAndRemove(requestID);
                        setShowLoginRequestInfoQueue(requestInfo, true, true);
                        callListenerOnFailure(requestInfo.listener, e);
                    } catch (Exception e) {
                        // Other failures remove the request and report UnauthorizedException with
                        // the cause. Unlike a conflict, the request is not parked.
                        SolvoriaRequestInfo requestInfo = SolvoriaRequestInfoHolder.getInstance().getAndRemove(requestID);
                        callListenerOnFailure(requestInfo.listener, new UnauthorizedException("unauthorized", e));
                    }
                }
            });
        }
    }

    /* (non Javadoc)
     *
     * @see com.solvoria.android.sdk.common.core.SolvoriaManager#setOAuthTokenByCode(java.lang.String)
     */
    public void setOAuthTokenByCode(String code) {
    }

    /**
     * Fetches a fresh ticket from the server and stores it as the SSO ticket through
     * setRemoteSsoTicket. A null or empty ticket is ignored, and all outcomes are only logged; no
     * listener reaches the caller.
     */
    protected void saveRemoteSsoTicket() {
        getNewTicket(new SolvoriaRequestListener<String>() {
            @Override
            public void onSuccess(String ticket) {
                if (ticket != null && ticket.length() != 0) {
                    LogUtil.d(TAG, "新チケットが取得出来たので保存します");
                    setRemoteSsoTicket(ticket,  new SolvoriaRequestListener<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            LogUtil.d(TAG, "新チケットを公式アプリに保存しました。");
                        }
                        @Override
                        public void onFailure(Throwable exception) {
                            LogUtil.d(TAG, "新チケットを公式アプリに保存するのに失敗しました。");
                        }
                    });
                }
            }
            @Override
            public void onFailure(Throwable exception) {
                LogUtil.d(TAG, "新チケット取得に失敗しました。");
            }
        });
    }
    
    protected void sendOAuthTokenGetRequest(Map<String, String> parameterMap) throws Exception {
    }

    /**
     * Builds the value as OAuth, the access token, an underscore and SolvoriaConst.CLIENT_ID. For
     * access token a1 and client id c9 this gives OAuth a1_c9. A stored token must exist, because
     * getOAuthToken returning null would throw here.
     */
    protected void setOAuthHeader(HttpMessage method) {
        method.setHeader(new BasicHeader("Authorization", "OAuth "
                + getOAuthToken().getAccessToken()
                + "_" + SolvoriaConst.CLIENT_ID));
    }

    /**
     * Runs a GET to graph/me on a new single-thread executor and blocks the calling thread until
     * it finishes. Listener callbacks are posted to the main looper, so on the main thread they
     * run only after getMe has returned. With no stored token, the callable returns without
     * calling the listener at all.
     */
    protected void getMe(final SolvoriaRequestListener<String> listener) throws Exception {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                SolvoriaOAuthToken oAuthToken = getOAuthToken();
                if (oAuthToken != null) {
                    String url = SolvoriaConst.API_SERVER_URL 
                            + "graph/me";
                    HttpGet method = new HttpGet(url);
                    try {
                        final HttpClient client = createHttpClient();

                        // Appends the SDK user agent to the WebView user agent when one has been
                        // captured. Otherwise only the SDK user agent is sent.
                        if (userAgent != null && !userAgent.equals("")) {
                            method.setHeader(new BasicHeader("User-Agent", userAgent + " "
                                    + SolvoriaConst.USER_AGENT));
                        } else {
                            method.setHeader(new BasicHeader("User-Agent",
                                    SolvoriaConst.USER_AGENT));
                        }
                        method.setHeader(new BasicHeader("Authorization", "OAuth "
                                + getOAuthToken().getAccessToken()
                                + "_" + SolvoriaConst.CLIENT_ID));
                        // ResponseUtil.getGzipResponse reads the entity below whether or not this
                        // header is sent.
                        if (SolvoriaConst.ACCEPT_HEADER_GZIP_DEFLATE) {
                            method.setHeader(
                                    new BasicHeader("Accept-Encoding",
                                            "gzip,deflate"));
                        }

                        // Header dumping runs at DEBUG level or more verbose, so the Authorization
                        // value reaches the debug log.
                        if (LogUtil.getLogLevel() <= Log.DEBUG) {
                            Header[] headers = method.getAllHeaders();
                            for (final Header header : headers) {
                                LogUtil.d(TAG, "Headers:" + header.getName() + " " + header.getValue());
                            }
                        }

                        final HttpResponse response = client.execute(method);
                        final int statusCode = response.getStatusLine().getStatusCode();

                        // A 401 body is parsed as JSON. Code auth.notRegistered maps to
                        // NotUserInfoException and any other code to UnauthorizedException. Every
                        // other non-200 status maps to BadResponseCodeException carrying that
                        // status, for example 500. A 401 body without a code entry throws, which
                        // the catch below wraps in ServerCallException.
                        if (statusCode != 200) {
                            //認証エラーの場合は401。
                            if (statusCode == 401) {
                                HttpEntity entity = response.getEntity();
                                String responseStr = ResponseUtil.getGzipResponse(entity);

                                try {
                                    // Releases the entity's resources. A failure here is ignored
                                    // because the body has already been read into a string.
                                    entity.consumeContent();
                                } catch (Exception e) {
                                }

                                Map<String, Object> jsonMap =
                                        (Map<String, Object>) JSON.decode(responseStr);

                                BigDecimal decimal = (BigDecimal) jsonMap.get("status");
                                String code = (String) jsonMap.get("code");
                                if (code.equals("auth.notRegistered")) {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        public void run() {
                                            listener.onFailure(new NotUserInfoException());
                                        }
                                    });
                                } else {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        public void run() {
                                            listener.onFailure(new UnauthorizedException(
                                                    "Unauthorize"));
                                        }
                                    });
                                }
                            } else {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    public void run() {
                                        listener.onFailure(new BadResponseCodeException(
                                                statusCode));
                                    }
                                });
                            }
                        } else {
                            HttpEntity entity = response.getEntity();
                            final String responseStr = ResponseUtil.getGzipResponse(entity);

                            try {
                                entity.consumeContent();
                            } catch (Exception e) {
                            }

                            LogUtil.d(TAG, "ResponseStr: " + responseStr);
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                public void run() {
                                    listener.onSuccess(responseStr);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        // Aborting releases the connection held by the shared client before the
                        // error is wrapped with the requested URL.
                        if (method != null) {
                            method.abort();
                        }
                        LogUtil.d(TAG, e.toString());
                        throw new ServerCallException("server call failure: url="
                                + url, e);
                    }
                }
                return null;
            }
        };

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Void> future = executor.submit(callable);
        try {
            // 要求されたタスクの結果が返されるまで待機
            future.get();
        } catch (Exception e) {
            // Exceptions thrown inside the callable come out of future.get wrapped in
            // ExecutionException, so callers receive that wrapper and not ServerCallException
            // itself.
            throw e;
        }
    }

    /**
     * Synchronized lazy creation gives every caller the same client. The first DefaultHttpClient
     * is only a source for default params and its scheme registry. It is then replaced by a client
     * on ThreadSafeClientConnManager, so several request threads can share it.
     */
    protected synchronized HttpClient createHttpClient() {
        if (httpClient != null)
            return httpClient;

        httpClient = new DefaultHttpClient();

        ClientConnectionManager mgr = httpClient.getConnectionManager();
        HttpParams params = httpClient.getParams();
        httpClient = new DefaultHttpClient(
                new ThreadSafeClientConnManager(params,
                        mgr.getSchemeRegistry()), params);

        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                SolvoriaConst.CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), SolvoriaConst.SOCKET_TIMEOUT);
        // params is the same object given to the new client, so this charset setting applies to it
        // as well.
        HttpProtocolParams.setContentCharset(params, "UTF-8");

        return httpClient;
    }

    /**
     * Joins entries as key=value separated by &, in the map's iteration order, and skips null
     * values without encoding anything. For a=1, b=null, c=x this gives a=1&c=x, and an empty map
     * gives an empty string.
     */
    public String convertParameterMapToString(Map<String, String> parameterMap) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
            if (entry.getValue() == null)
                continue;
            if (sb.length() != 0) {
                sb.append("&");
            }
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * Builds form pairs in the map's iteration order and skips entries whose value is null. Keys
     * and values are passed unchanged; encoding is left to whatever consumes the list.
     */
    public List<NameValuePair> convertParameterMapToNameValuePairArray(Map<String, String> parameterMap) {
        List<NameValuePair> list = new ArrayList<NameValuePair>(parameterMap.size());
        for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
            if (entry.getValue() == null)
                continue;
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    protected void checkOAuthAndSendRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting setting,
            String url, int httpMethod,
            Map<String, String> parameterMap, Map<String, byte[]> fileParameterMap,
            final RPCInputDto inputDto, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter,
            Provider provider) {
        checkOAuthAndSendRequest(apiTask, setting, url, httpMethod, parameterMap, fileParameterMap, inputDto, listener, responseConverter, null, provider);
    }
    
    /**
     * Chooses one of three paths: a null url opens the authorize dialog, an unusable token
     * triggers refresh or re-authorisation, and a valid token sends at once. Any exception thrown
     * while choosing goes to the caller's listener.
     */
    protected void checkOAuthAndSendRequest(SolvoriaApiTask apiTask, SolvoriaApiSetting setting,
            String url, int httpMethod,
            Map<String, String> parameterMap, Map<String, byte[]> fileParameterMap,
            final RPCInputDto inputDto, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter,
            SolvoriaCustomHeaderListener headerListener,
            Provider provider) {
        final SolvoriaRequestInfo requestInfo = new SolvoriaRequestInfo(this, apiTask, setting, url,
                httpMethod, parameterMap,
                fileParameterMap, inputDto, listener, responseConverter, headerListener);
        // Starting a new authorised request clears the retry mark, because the field is shared by
        // every request this instance sends.
        retryFlg = false;

        try {
            if (url == null) {
                long requestID = SolvoriaRequestInfoHolder.getInstance().regist(requestInfo);
                showOAuthAuthorizeDisplay(requestID, provider, parameterMap);
            } else if (!isAvailableOAuthToken()) {
                //画面表示OKの場合は画面表示の処理をする
                final boolean authDisplayExceptingGet = isAuthDisplayExceptingGet(requestInfo);
                if (SolvoriaConst.AUTO_REFRESH) {
                    //自動でリフレッシュされる場合
                    SolvoriaRequestListener<Void> localListener = new SolvoriaRequestListener<Void>() {

                        public void onSuccess(Void result) {
                            LogUtil.d(TAG, "トークンのリフレッシュに成功しました。");
                            if (requestInfo.url == null) {
                                callListenerOnSuccess(requestInfo.listener, null);
                                return;
                            }
                            // Sent as a retry, so a further 401 after a successful refresh fails
                            // instead of starting another refresh.
                            sendRequestInternal(requestInfo, true, true);
                        }

                        public void onFailure(Throwable e) {
                            // When the refresh fails, the full authorize dialog opens only if
                            // display is allowed. Otherwise, or if registering and showing fail,
                            // the caller gets UnauthorizedException.
                            if (SolvoriaConst.AUTH_DISPLAY_VISIBLE || authDisplayExceptingGet) {
                                try {
                                    long requestID = SolvoriaRequestInfoHolder.getInstance()
                                            .regist(requestInfo);
                                    showOAuthAuthorizeDisplay(requestID, null, null);
                                } catch (Exception e1) {
                                    callListenerOnFailure(requestInfo.listener,
                                            new UnauthorizedException(
                                                    "unauthorized"));
                                }
                            } else {
                                callListenerOnFailure(requestInfo.listener,
                                        new UnauthorizedException(
                                                "unauthorized"));
                            }
                        }
                    };
                    // Refreshes through a visible OAuth dialog. The request continues in
                    // localListener once the dialog reports back.
                    refreshOAuthToken(localListener, true);
                } else {
                    // Without automatic refresh, the request is registered and the authorize
                    // dialog opens directly when display is allowed. Otherwise the request fails
                    // with UnauthorizedException.
                    if (SolvoriaConst.AUTH_DISPLAY_VISIBLE || authDisplayExceptingGet) {
                        try {
                            long requestID = SolvoriaRequestInfoHolder.getInstance().regist(
                                    requestInfo);
                            showOAuthAuthorizeDisplay(requestID, null, null);
                        } catch (Exception e) {
                            callListenerOnFailure(requestInfo.listener,
                                    new UnauthorizedException(
                                            "unauthorized"));
                        }
                    } else {
                        callListenerOnFailure(requestInfo.listener, new UnauthorizedException(
                                "unauthorized"));
                    }
                }
            } else {
                sendRequest(requestInfo);
            }
        } catch (Exception e) {
            callListenerOnFailure(listener, e);
        }
    }

    protected void sendRequestWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting setting,
            String url, int httpMethod,
            Map<String, String> parameterMap, Map<String, byte[]> fileParameterMap,
            RPCInputDto inputDto, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter) {
        sendRequestWithoutAuthority(apiTask, setting, url, httpMethod, parameterMap, fileParameterMap, inputDto, listener, responseConverter, null);
    }

    /**
     * Sent as a first attempt with isAuthority false, so a 401 in sync mode fails at once and no
     * refresh or dialog is triggered.
     */
    protected void sendRequestWithoutAuthority(SolvoriaApiTask apiTask, SolvoriaApiSetting setting,
            String url, int httpMethod,
            Map<String, String> parameterMap, Map<String, byte[]> fileParameterMap,
            RPCInputDto inputDto, SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter,
            SolvoriaCustomHeaderListener headerListener) {
        SolvoriaRequestInfo requestInfo = new SolvoriaRequestInfo(this, apiTask, setting, url,
                httpMethod,
                parameterMap, fileParameterMap, inputDto, listener, responseConverter, headerListener);
        sendRequestInternal(requestInfo, false, false);
    }

    /**
     * While a dialog is showing, the request is parked with its flags and nothing is sent yet.
     * Otherwise this request starts first and then any parked requests are replayed. For example,
     * request A parked during login is sent right after request B once the dialog has closed.
     */
    protected void sendRequestInternal(final SolvoriaRequestInfo requestInfo,
            final boolean isRetry, final boolean isAuthority) {
        //ログイン画面を表示しようとしている場合は
        //一度保持して実行
        if (isShowDialog()) {
            LogUtil.d(TAG, "ログイン画面表示中なのでリクエストを保持します");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("requestInfo", requestInfo);
            map.put("isRetry", isRetry);
            map.put("isAuthority", isAuthority);
            showLoginRequestInfoQueue.add(map);
        } else {
            LogUtil.d(TAG, "自分のリクエストを処理をします");
            sendRequestInternalInner(requestInfo, isRetry, isAuthority);

            runShowLoginRequest();
        }
    }

    /**
     * Creates and starts an AsyncRequester on the main thread and attaches it to the request's
     * task. When the setting is synchronous, it waits up to setting.timeout milliseconds for the
     * result and maps the status to the listener. Otherwise nothing more happens here after the
     * task starts.
     */
    protected void sendRequestInternalInner(final SolvoriaRequestInfo requestInfo, final boolean isRetry, final boolean isAuthority) {
        LogUtil.d(TAG, "AsyncRequester start");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                final AsyncRequester task = new AsyncRequester(requestInfo, isRetry, isAuthority,
                        requestInfo.apiTask.getApiProperty(),
                        SolvoriaConst.ACCEPT_HEADER_GZIP_DEFLATE);
                requestInfo.apiTask.setTask(task);
                task.execute();
                if (requestInfo.setting.isSync) {
                    try {
                        LogUtil.d(TAG, "AsyncRequester wait");
                        Object result = task.get(requestInfo.setting.timeout, TimeUnit.MILLISECONDS);
                        // An exception recorded by the task takes priority over the status code.
                        if (task.exception != null) {
                            callListenerOnFailure(requestInfo.listener, task.exception);
                            return;
                        }
                        if (task.statusCode != 200) {
                            try {
                                if (task.statusCode == 401) {
                                    final boolean authDisplayExceptingGet = isAuthDisplayExceptingGet(requestInfo);

                                    // A 401 fails at once when this was already a retry, when the
                                    // request does not need authority, or when another refresh
                                    // started by a 401 is still pending. Otherwise retryFlg is
                                    // set, and a refresh or authorize dialog gives the request one
                                    // more attempt.
                                    if (isRetry || !isAuthority || retryFlg) {
                                        throw new UnauthorizedException(
                                                "unauthorized");
                                    } else {
                                        retryFlg = true;
                                        if (SolvoriaConst.AUTO_REFRESH) {
                                            //自動でリフレッシュされる場合
                                            SolvoriaRequestListener<Void> listener = new SolvoriaRequestListener<Void>() {

                                                public void onSuccess(Void result) {
                                                    LogUtil.d(TAG,
                                                            "トークンのリフレッシュに成功しました。");
                                                    // Trace: first send, 401, retryFlg set, refresh
                                                    // succeeds, retryFlg cleared, resend with isRetry
                                                    // true. Another 401 then fails on isRetry, so at
                                                    // most one refresh happens per request.
                                                    retryFlg = false;
                                                    sendRequestInternal(requestInfo, true,
                                                            isAuthority);
                                                }

                                                public void onFailure(Throwable e) {
                                                    if (SolvoriaConst.AUTH_DISPLAY_VISIBLE || authDisplayExceptingGet) {
                                                        try {
                                                            long requestID = SolvoriaRequestInfoHolder
                                                                    .getInstance().regist(
                                                                            requestInfo);
                                                            showOAuthAuthorizeDisplay(requestID,
                                                                    null,
                                                                    null);
                                                        } catch (Exception e1) {
                                                            callListenerOnFailure(
                                                                    requestInfo.listener,
                                                                    new UnauthorizedException(
                                                                            "unauthorized"));
                                                        }
                                                    } else {
                                                        callListenerOnFailure(
                                                                requestInfo.listener,
                                                                new UnauthorizedException(
                                                                        "unauthorized"));
                                                    }
                                                }
                                            };
                                            refreshOAuthToken(listener, true);
                                            return;
                                        } else {
                                            if (SolvoriaConst.AUTH_DISPLAY_VISIBLE || authDisplayExceptingGet) {
                                                try {
                                                    long requestID = SolvoriaRequestInfoHolder
                                                            .getInstance().regist(
                                                                    requestInfo);
                                                    showOAuthAuthorizeDisplay(requestID, null,
                                                            null);
                                                    return;
                                                } catch (Exception e) {
                                                    callListenerOnFailure(
                                                            requestInfo.listener,
                                                            new UnauthorizedException(
                                                                    "unauthorized"));
                                                    return;
                                                }
                                            } else {
                                                callListenerOnFailure(requestInfo.listener,
                                                        new UnauthorizedException(
                                                                "unauthorized"));
                                                return;
                                            }
                                        }
                                    }
                                } else {
                                    // A status other than 200 and 401, for example 404, fails with
                                    // BadResponseCodeException holding that code.
                                    throw new BadResponseCodeException("bad responseCode:"
                                            + task.statusCode, task.statusCode);
                                }
                            } catch (Exception e) {
                                callListenerOnFailure(requestInfo.listener, e);
                                return;
                            }
                        }
                        callListenerOnSuccess(requestInfo.listener, result);
                    } catch (java.util.concurrent.TimeoutException e) {
                        callListenerOnFailure(requestInfo.listener, new OperationTimeoutException(
                                "タイムアウトしたので処理を中断しました。"));
                    } catch (Exception e) {
                        LogUtil.d(TAG, "リクエストの送信処理で例外がしました", e);
                    } finally {
                        LogUtil.d(TAG, "AsyncRequester ...end");
                    }
                }
            }
        });
    }

    /**
     * For client id abc this gives Solvoria_OAuthToken_abc, so each client id has its own token
     * file.
     */
    protected String getOAuthTokenFileName() {
        return OAUTH_TOKEN_FILE_NAME_PREFIX + getClientId();
    }

    protected String getAppDataFileName() {
        return APPDATA_FILE_NAME_PREFIX;
    }

    protected String getIdFileName() {
        return ID_FILE_NAME_PREFIX + getClientId();
    }

    /**
     * Files are overwritten with an empty string rather than deleted, so they still appear in
     * Context.fileList. getOAuthToken then returns null for them.
     */
    protected void invalidateFile(List<String> fileNameList) {
        for (String fileName : fileNameList) {
            FileUtil.saveString(getContext(), fileName, "");
        }

        showLoginRequestInfoQueue.clear();
    }

    /**
     * Same as invalidateFile, plus every cookie removed through CookieUtil, which ends the web
     * session that dialogs share.
     */
    protected void invalidateFileAndCookie(List<String> fileNameList) {
        for (String fileName : fileNameList) {
            FileUtil.saveString(getContext(), fileName, "");
        }
        showLoginRequestInfoQueue.clear();
        LogUtil.d(TAG, "Cookieを全て削除");
        CookieUtil.removeAllCookie(getContext());
    }

    /**
     * Stores the token as JSON. If encryption throws, the plain JSON is written instead, which
     * getOAuthToken then tries to decrypt on the next read.
     */
    public void setOAuthToken(SolvoriaOAuthToken token) {
        String jsonStr = JSON.encode(token);
        if (jsonStr != null && !jsonStr.equals("")) {
            try {
                jsonStr = SolvoriaCryptor.encrypt(jsonStr);
            } catch (Exception e) {
                //暗号化失敗時のデータ互換のため処理なし
            }
        }

        FileUtil.saveString(getContext(), getOAuthTokenFileName(), jsonStr);
    }

    /**
     * A null or empty id is written without encryption.
     */
    protected void setId(String id) {
        if (id != null && !id.equals("")) {
            try {
                id = SolvoriaCryptor.encrypt(id);
            } catch (Exception e) {
                //暗号化失敗時のデータ互換のため処理なし
            }
        }

        FileUtil.saveString(getContext(), getIdFileName(), id);
    }

    /**
     * Looks up the provider entry by provider.getValue() in the getMe result's providers map and
     * converts it to ProviderData. Returns null when there are no providers or no entry for this
     * provider.
     */
    protected ProviderData convertProviderData(GetMeResult data, Provider provider) {
        if (data.providers != null && data.providers.size() != 0) {
            Map<String, Object> dataMap = (Map<String, Object>) data.providers.get(provider.getValue());
            if (dataMap != null) {
                return ClassUtil.adjustObjectType(dataMap, ProviderData.class);
            }
        }
        return null;
    }

    /**
     * Synchronized so that only one thread drains the queue at a time. Each parked request is sent
     * through sendRequestInternalInner, which does not check for a dialog again, so a replayed
     * request cannot be parked a second time.
     */
    public synchronized void runShowLoginRequest() {
        //認証が成功したので認証出来ていなかったリクエストを
        //実行する
        if (showLoginRequestInfoQueue.size() > 0) {
            LogUtil.d(TAG, "保持していたリクエストを実行します");
            while ((showLoginRequestInfoQueue.size() > 0)) {
                Map<String, Object> map = showLoginRequestInfoQueue.poll();
                SolvoriaRequestInfo requestInfo = (SolvoriaRequestInfo) map.get("requestInfo");
                if (requestInfo != null) {
                    // キャンセル時にはリクエストキューを処理しない
                    if (isLoginCancel()) {
                        // The failure goes through the manager stored in the request, which may be
                        // another instance. Its callListenerOnFailure deletes that instance's
                        // token because the exception is a cancel.
                        requestInfo.manager.callListenerOnFailure(requestInfo.listener, new AuthorizedCancelByUserException("Authorized cancel by user operation."));
                        continue;
                    }

                    if (requestInfo.inputDto != null) {
                        String methodName = requestInfo.inputDto.methodName;
                        LogUtil.d(TAG, "methodName = " + methodName);
                        // These two RPC methods carry tokens among their arguments. The positions
                        // are overwritten with the current stored token, so a request captured
                        // before login does not replay stale values. The overwrite happens only
                        // when the argument count is exactly 3 or 2.
                        if ("addFriend".equals(methodName)) {
                            LogUtil.d(TAG, "トークンを更新して実行します");
                            if (requestInfo.inputDto.args.length == 3) {
                                SolvoriaOAuthToken oAuthToken = getOAuthToken();
                                requestInfo.inputDto.args[1] = oAuthToken.getAccessToken();
                                requestInfo.inputDto.args[2] = oAuthToken.getRefreshToken();
                            }

                        } else if ("amemberAccept".equals(methodName)) {
                            LogUtil.d(TAG, "トークンを更新して実行します");
                            if (requestInfo.inputDto.args.length == 2) {
                                SolvoriaOAuthToken oAuthToken = getOAuthToken();
                                requestInfo.inputDto.args[0] = oAuthToken.getAccessToken();
                                requestInfo.inputDto.args[1] = oAuthToken.getRefreshToken();
                            }
                        }
                    }
                    sendRequestInternalInner(requestInfo, (Boolean) map.get("isRetry"),
                            (Boolean) map.get("isAuthority"));
                }
            }
            // The cancel flag is cleared only after a non-empty drain. A cancel set while the
            // queue is empty stays pending until the next drain.
            setLoginCancel(false);
        }
    }

    /**
     * Both flags are reset before the callback, even when the listener is null, so the next
     * request starts without a pending retry or forced send.
     */
    public void callListenerOnSuccess(SolvoriaRequestListener listener, Object result) {
        force = false;
        retryFlg = false;
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    /**
     * A cancel also blanks the token and id files and clears the parked queue, so waiting requests
     * are dropped along with the session.
     */
    public void callListenerOnFailure(SolvoriaRequestListener listener, Throwable exception) {
        force = false;
        retryFlg = false;
        if (listener != null) {
            // ユーザー操作でキャンセルされた場合はトークンを破棄する
            if (exception instanceof AuthorizedCancelByUserException) {
                deleteOAuthToken();
            }
            listener.onFailure(exception);
        }
    }

    /**
     * Same as callListenerOnFailure, but a cancel does not delete the stored token.
     */
    public void callListenerOnFailureForAddConnect(SolvoriaRequestListener listener, Throwable exception) {
        force = false;
        retryFlg = false;
        if (listener != null) {
            listener.onFailure(exception);
        }
    }

    public boolean isLoginCancel() {
        return loginCancel;
    }

    public void setLoginCancel(boolean cancel) {
        loginCancel = cancel;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Logs only when the level is exactly DEBUG, not when it is VERBOSE.
     */
    protected void debugLog(String message) {
        if (LogUtil.getLogLevel() == Log.DEBUG) {
            LogUtil.d("HTTP_TRACE", message);
        }
    }

    /**
     * Passing null varargs is turned into an empty array, so args is never null. A call with
     * (Object[]) null therefore sends zero arguments.
     */
    protected RPCInputDto createRPCInputDto(String methodName, Object... args) {
        RPCInputDto inputDto = new RPCInputDto();
        inputDto.methodName = methodName;
        inputDto.args = args;
        if (inputDto.args == null) {
            inputDto.args = new Object[0];
        }
        return inputDto;
    }

    /**
     * The proxy implements only the given interface and is loaded through that interface's class
     * loader. Proxy.newProxyInstance throws IllegalArgumentException when the class is not an
     * interface.
     */
    protected <T> T createRPCProxyInternal(Class<T> targetInterface, SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting, String url,
            boolean isNeedAuthority, SolvoriaRequestListener listener,
            SolvoriaCustomHeaderListener headerListener) throws IllegalArgumentException {
        RPCProxyInvocationHandler handler =
                new RPCProxyInvocationHandler(apiTask, setting, url, this, isNeedAuthority,
                        listener, headerListener);
        return (T) Proxy.newProxyInstance(targetInterface.getClassLoader(),
                new Class[]{targetInterface},
                handler);
    }

    public String getApplicationVersionName() {
        return ApplicationInfoUtil.getVersionName(getContext());
    }

    /**
     * Only logs; it releases nothing.
     */
    public void close(Context context) {
        LogUtil.d(TAG, "closeが呼ばれました");
    }

    /**
     * Reads the cookies for url, takes the entry whose name equals key, decrypts it and splits it
     * on commas. Exactly three parts become a stored token; any other count is ignored, and errors
     * are logged.
     */
    public void setOAuthTokenForCookie(String url, String key) {
        LogUtil.d(TAG, "url : " + url + ", key : " + key);
        Map<String, String> cookieMap = CookieUtil.getCookieMap(getContext(), url);
        if (cookieMap == null || cookieMap.size() == 0) {
            return;
        }
        Map.Entry<String, String> tokenEntry = null;
        for (Map.Entry<String, String> entry : cookieMap.entrySet()) {
            LogUtil.d(TAG, "クッキー : " + entry.getKey());
            if (key.equals(entry.getKey())) {
                tokenEntry = entry;
                break;
            }
        }
        if (tokenEntry == null) {
            return;
        }
        try {
            // アクセストークン,リフレッシュトークン,有効期限(秒)の形式
            String[] tokens = SolvoriaCryptor.decrypt(tokenEntry.getValue()).split(",");
            if (tokens.length == 3) {
                LogUtil.d(TAG, "クッキーのトークンを復号化しました");
                // The third part is a lifetime in seconds, turned into an absolute millisecond
                // expiry. With the clock at 1,000,000 and 3600, the expiry becomes 1,000,000 +
                // 3,600,000 = 4,600,000.
                long expire = System.currentTimeMillis() + Long.parseLong(tokens[2]) * 1000L;
                SolvoriaOAuthToken token = new SolvoriaOAuthToken(tokens[0], tokens[1], expire);
                setOAuthToken(token);
                LogUtil.d(TAG, "クッキーで保持しているトークンをファイルに保存しました。");
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "クッキーで保持しているトークン情報の設定に失敗しました。", e);
        }
    }

    protected void addExecuteRequest(AsyncRequester requeter) {
        executeRequestQueue.add(requeter);
    }

    protected void removeExecuteRequest(AsyncRequester requeter) {
        executeRequestQueue.remove(requeter);
    }

    /**
     * Synchronized on the queue so that two disposers do not interleave. addExecuteRequest and
     * removeExecuteRequest do not take this monitor and rely on the concurrent queue.
     */
    protected void allDisposeExecuteRequest() {
        synchronized (executeRequestQueue) {
            LogUtil.d(TAG, "実行中の全てのタスクを破棄します。 タスク数:" + executeRequestQueue.size());
            while (executeRequestQueue.size() > 0) {
                AsyncRequester asyncRequester = executeRequestQueue.poll();
                asyncRequester.dispose();
            }
        }
    }

    /**
     * Blanks only the token, id and app data files that already exist in Context.fileList, then
     * removes all cookies and every stored SSO ticket row.
     */
    protected void doLogout() {
        List<String> fileNameList = new ArrayList<String>();
        String[] fileNames = getContext().fileList();
        List<String> constFileNameList = new ArrayList<String>();
        constFileNameList.add(getOAuthTokenFileName());
        constFileNameList.add(getIdFileName());
        constFileNameList.add(getAppDataFileName());
        for (String fileName : fileNames) {
            if (constFileNameList.contains(fileName)) {
                fileNameList.add(fileName);
            }
        }
        invalidateFileAndCookie(fileNameList);
        removeSsoTicket();
    }

    /**
     * Copies the current id, token, ticket and app data into the saved-user store, inserting or
     * updating by id. Only a null id skips the save.
     */
    public void saveLoginUserInfo() {
        String id = getLoginUserId();
        if (id != null) {
            SolvoriaUserInfoDao dao = new SolvoriaUserInfoDao(context);
            SolvoriaUserInfo userInfo = new SolvoriaUserInfo();
            userInfo.userId = id;
            userInfo.token = getOAuthToken();
            userInfo.ticket = getTicket();
            userInfo.appData = getAppData();
            dao.insertOrUpdate(userInfo);
        }
    }

    /**
     * A null or empty value is written unencrypted. If encryption throws, the plain text is
     * written.
     */
    public void setAppData(String appData) {
        if (appData != null && !appData.equals("")) {
            try {
                appData = SolvoriaCryptor.encrypt(appData);
            } catch (Exception e) {
                //暗号化失敗時のデータ互換のため処理なし
            }
        }

        FileUtil.saveString(getContext(), getAppDataFileName(), appData);
    }

    /**
     * Returns the raw stored text when it is blank or when decryption throws.
     */
    public String getAppData() {
        String appData = FileUtil.loadString(context, getAppDataFileName());
        if (appData != null && !appData.equals("")) {
            try {
                appData = SolvoriaCryptor.decrypt(appData);
            } catch (java.lang.Exception e) {
                //復号化失敗時のデータ互換のため処理なし
            }
        }
        return appData;
    }


    /**
     * Runs the superclass finalizer and then close, which only logs.
     */
    protected void finalize()
            throws Throwable {
        super.finalize();
        LogUtil.d(TAG, "finalizeが呼ばれました");
        close(getContext().getApplicationContext());
    }

    protected void refreshOAuthToken(SolvoriaRequestListener<Void> listener, boolean visible) {
        refreshOAuthToken(listener, null, visible);
    }

    /**
     * Opens a SolvoriaOAuthDialog on the main thread with the plain authorize URL built from
     * params. The listener and visible flag go to the dialog, which reports the refresh outcome. A
     * visible dialog gives AuthorizedConflictException; other errors give UnauthorizedException
     * with the cause.
     */
    protected void refreshOAuthToken(final SolvoriaRequestListener<Void> listener,
            final Map<String, String> params, final boolean visible) {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        if (isShowDialog()) {
                            throw new AuthorizedConflictException("The Dailog has been conflict.");
                        }
                        TrackingUtil.sendTrack(SolvoriaManagerImpl.this, context, "kpi-view", "app-refresh_login", SessionIdUtil.getId(context));
                        dialog = new SolvoriaOAuthDialog(getContext(), getOAuthAuthorizeURL(params),
                                SolvoriaManagerImpl.this, listener, visible);
                        setOAuthClientInfo(getClientId(), getClientSecret(), getScope());
                        dialog.show();
                    }
                } catch (AuthorizedConflictException e) {
                    callListenerOnFailure(listener, e);
                } catch (Exception e) {
                    callListenerOnFailure(listener, new UnauthorizedException(
                            "unauthorized", e));
                }
            }
        });
    }

    /**
     * Binds through the application context, so the binding is not tied to an activity's lifetime.
     * BIND_AUTO_CREATE starts the service if needed.
     */
    private boolean bindRemoteService(Context context, Intent intent, ServiceConnection connection) {
        LogUtil.d(TAG, "bindRemoteService");
        return context.getApplicationContext().bindService(intent, connection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Always posts, even when already on the main thread, and returns without waiting for the
     * runnable.
     */
    private void runUiThread(final Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                runnable.run();
            }
        });
    }

    private boolean isUiThread() {
        Thread mainThread = Looper.getMainLooper().getThread();
        Thread currentThread = Thread.currentThread();
        return currentThread.equals(mainThread);
    }
		
		/* (non Javadoc)
		 *
		 * @see com.solvoria.android.sdk.common.core.SolvoriaManager#isExistSsoTicket()
		 */
    public boolean isExistSsoTicket() {
        String ssoTicket = getSsoTicket();
        if (ssoTicket == null || "".equals(ssoTicket)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads the single SSO ticket row and decrypts it. A blank stored value is returned as an
     * empty string, and a decryption error is logged and also gives an empty string.
     */
    String getSsoTicket() {
        LogUtil.d(TAG, "call getSsoTicket");
        SSOTicketDao ssoTicketDao = new SSOTicketDao(getContext());
        String ticket = "";
        try {
            String dbTicket = ssoTicketDao.getSSOTicket();
            if (!StringUtil.isBlank(dbTicket)) {
                ticket = SolvoriaSsoCryptor.decrypt(dbTicket);
            } else {
                LogUtil.d(TAG, "Tikcetがnullまたはblankなので復号化スキップします");
            }
        } catch (Exception ignore) {
            LogUtil.e(TAG, "decrypt error", ignore);
        }
        return ticket;
    }

    /**
     * Replaces the stored SSO ticket. If encryption throws, the unencrypted ticket is stored.
     */
    void setSsoTicket(String ticket) {
        LogUtil.d(TAG, "call setSsoTicket");
        try {
            ticket = SolvoriaSsoCryptor.encrypt(ticket);
        } catch (Exception ignore) {
            LogUtil.e(TAG, "encrypt error", ignore);
        }
        SSOTicketDao ssoTicketDao = new SSOTicketDao(getContext());
        ssoTicketDao.replaceSSOTicket(ticket);
    }

    /**
     * Deletes every SSO ticket row rather than one entry.
     */
    private void removeSsoTicket() {
        LogUtil.d(TAG, "call setSsoTicket");
        SSOTicketDao ssoTicketDao = new SSOTicketDao(getContext());
        ssoTicketDao.deleteAll();
    }

    /**
     * POSTs client_id to OAUTH_SERVER_URL plus ticket and extracts the ticket entry from the JSON
     * response. force makes isShowDialog report false, so the request is sent even while a dialog
     * is up; the listener helpers clear force afterwards.
     */
    SolvoriaApiTask getNewTicket(SolvoriaRequestListener<String> listener) {
        String url = SolvoriaConst.OAUTH_SERVER_URL + "ticket";
        SolvoriaApiTask apiTask = new SolvoriaApiTask();
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", SolvoriaConst.CLIENT_ID);

        this.force = true;

        // チケット取得
        this.checkOAuthAndSendRequest(apiTask,
                SolvoriaApiSetting.getDefault(),
                url,
                HTTP_METHOD_POST,
                params,
                null,
                null,
                listener,
                new SolvoriaReponseConverter<String>() {

                    @Override
                    public String convert(String responseStr) throws Exception {
                        Map<String, Object> responseMap =
                                (Map<String, Object>) JSON.decode(responseStr);
                        return (String) responseMap.get("ticket");
                    }
                }, new SolvoriaCustomHeaderListener() {

                    // This header omits the client id suffix that setOAuthHeader and getMe append.
                    @Override
                    public void setOAuthHeader(HttpMessage method) {
                        method.setHeader(new BasicHeader("Authorization", "OAuth "
                                + getOAuthToken().getAccessToken()));
                    }

                    @Override
                    public void setHeader(HttpMessage method) {
                        method.setHeader(new BasicHeader("Content-Type",
                                "application/x-www-form-urlencoded"));
                    }
                }, null);

        return apiTask;
    }

    /**
     * Created once with the client id current at the first call. A later setOAuthClientInfo does
     * not affect it.
     */
    private synchronized SolvoriaSSO getSolvoriaSSO() {
        if (mSolvoriaSSO == null) {
            mSolvoriaSSO = new SolvoriaSSO(context, clientId);
        }
        return mSolvoriaSSO;
    }

    /**
     * Looks up the ticket stored for the current login user id.
     */
    String getTicket() {
        LogUtil.d(TAG, "call getTicket");
        return getTicket(getLoginUserId());
    }

    /**
     * Returns an empty string for a blank stored ticket or when decryption throws.
     */
    String getTicket(String id) {
        LogUtil.d(TAG, "call getTicket");
        TicketDao ticketDao = new TicketDao(getContext());
        String ticket = "";
        try {
            String dbTicket = ticketDao.getTicketByUserId(id);
            if (!StringUtil.isBlank(dbTicket)) {
                ticket = SolvoriaSsoCryptor.decrypt(dbTicket);
            } else {
                LogUtil.d(TAG, "Tikcetがnullまたはblankなので復号化スキップします");
            }
        } catch (Exception ignore) {
            LogUtil.e(TAG, "decrypt error", ignore);
        }
        return ticket;
    }
    
    /**
     * Returns the DAO's map of all tickets without applying the decryption that getTicket uses.
     */
    private Map<String, String> getAllTicket() {
        LogUtil.d(TAG, "call getAllTicket");
        TicketDao ticketDao = new TicketDao(getContext());
        return ticketDao.getAllTickets();
    }

    void setTicket(String ticket) {
        LogUtil.d(TAG, "call setTicket(String ticket)");
        setTicket(getLoginUserId(), ticket);
    }
    
    /**
     * Stores nothing unless both id and ticket are non-blank. If encryption throws, the plain
     * ticket is stored under the id.
     */
    void setTicket(String id, String ticket) {
        LogUtil.d(TAG, "call setTicket(String id, String ticket) id = "+ id);
        if (!StringUtil.isBlank(id) && !StringUtil.isBlank(ticket)) {
            try {
                ticket = SolvoriaSsoCryptor.encrypt(ticket);
            } catch (Exception ignore) {
                LogUtil.e(TAG, "encrypt error", ignore);
            }
            TicketDao ticketDao = new TicketDao(getContext());
            ticketDao.replaceTicketByUserId(id, ticket);
            LogUtil.d(TAG, "call replaceTicketByUserId id = "+ id);
        }
    }
    
    /**
     * A blank id is ignored.
     */
    void removeTicket(String id) {
        LogUtil.d(TAG, "call removeTicket");
        if (!StringUtil.isBlank(id)) {
            TicketDao ticketDao = new TicketDao(getContext());
            ticketDao.deleteTicketByUserId(id);
        }
    }

    void removeRemoteCurrentTicket(SolvoriaRequestListener<Void> listener) {
        // Returns HomeNotInstallException when the official app is missing, too old or fails the
        // signature check. Inside the official app, the local table is used. Everywhere else, the
        // call goes through SolvoriaSSO.
        if (!validateOfficialApp()) {
            listener.onFailure(new HomeNotInstallException());
        } else if (isOfficialApp()) {
            try {
                LogUtil.d(TAG, "removeRemoteCurrentTicket officialApp");
                // Inside the official app, the current user's ticket row is removed from the local
                // table directly.
                removeTicket(getLoginUserId());
                listener.onSuccess(null);
            } catch (Exception e) {
                listener.onFailure(e);
            }
        } else {
            getSolvoriaSSO().removeRemoteCurrentTicket(listener);
        }
    }

    /**
     * Answers from the local SSO table inside the official app. Other apps ask the official app
     * through SolvoriaSSO, which also reports the result to the listener.
     */
    void getRemoteSsoTicket(SolvoriaRequestListener<String> listener) {
        if (!validateOfficialApp()) {
            listener.onFailure(new HomeNotInstallException());
        } else if (isOfficialApp()) {
            listener.onSuccess(getSsoTicket());
        } else {
            getSolvoriaSSO().getRemoteSsoTicket(listener);
        }
    }

    /**
     * Same three-way dispatch as getRemoteSsoTicket, for the current user's ticket.
     */
    void getRemoteCurrentTicket(SolvoriaRequestListener<String> listener) {
        if (!validateOfficialApp()) {
            listener.onFailure(new HomeNotInstallException());
        } else if (isOfficialApp()) {
            listener.onSuccess(getTicket());
        } else {
            getSolvoriaSSO().getRemoteCurrentTicket(listener);
        }
    }
    
    /**
     * Same dispatch, for the ticket of the given user id.
     */
    void getRemoteTicket(String id, SolvoriaRequestListener<String> listener) {
        if (!validateOfficialApp()) {
            listener.onFailure(new HomeNotInstallException());
        } else if (isOfficialApp()) {
            listener.onSuccess(getTicket(id));
        } else {
            getSolvoriaSSO().getRemoteTicket(id, listener);
        }
    }

    /**
     * The package comparison matches isOfficialApp. Inside the official app the ticket is written
     * locally; elsewhere the write goes through SolvoriaSSO.
     */
    void setRemoteTicket(String id, String ticket, SolvoriaRequestListener<Void> listener) {
        if (!validateOfficialApp()) {
            listener.onFailure(new HomeNotInstallException());
        } else if (MelvozaOfficialApp.getPackage().equals(
                this.context.getApplicationInfo().packageName)) {
            setTicket(id, ticket);
            listener.onSuccess(null);
        } else {
            getSolvoriaSSO().setRemoteTicket(id, ticket, listener);
        }
    }

    /**
     * Writes the SSO ticket locally inside the official app; elsewhere the write goes through
     * SolvoriaSSO.
     */
    public void setRemoteSsoTicket(String ticket, SolvoriaRequestListener<Void> listener) {
        if (!validateOfficialApp()) {
            listener.onFailure(new HomeNotInstallException());
        } else if (MelvozaOfficialApp.getPackage().equals(
                this.context.getApplicationInfo().packageName)) {
            setSsoTicket(ticket);
            listener.onSuccess(null);
        } else {
            getSolvoriaSSO().setRemoteSsoTicket(ticket, listener);
        }
    }

    /**
     * 公式アプリかチェックを行う。
     */
    boolean validateOfficialApp() {
        // Looks up the official package with its signatures. A missing package or a version below
        // MelvozaOfficialApp.getSupportedVersion() gives false. Otherwise the result comes from
        // validateSignature.
        boolean ret = false;
        try {
            PackageInfo packageInfo =
                    this.context
                            .getApplicationContext()
                            .getPackageManager()
                            .getPackageInfo(MelvozaOfficialApp.getPackage(),
                                    PackageManager.GET_SIGNATURES);
            if (packageInfo.versionCode < MelvozaOfficialApp.getSupportedVersion()) {
                LogUtil.d(TAG, "Unsupported version" + packageInfo.versionCode);
                ret = false;
            } else {
                ret = validateSignature(packageInfo.signatures);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d(TAG, "NameNotFoundException");
            ret = false;
        }

        return ret;
    }

    /**
     * シグネチャを検証
     */
    private boolean validateSignature(Signature[] signatures) {
        // Exactly one signature is required; none or two always fail. Only in product mode must it
        // match MelvozaOfficialApp.getSignature(). In any other mode a single signature is
        // accepted without comparison.
        boolean ret = true;
        if (signatures != null && signatures.length == 1) {
            LogUtil.d(TAG, "signatures=" + signatures[0].toCharsString());
            if ("product".equals(SolvoriaConst.MODE)) {
                if (MelvozaOfficialApp.getSignature().equals(signatures[0].toCharsString())) {
                    LogUtil.v(TAG, "signature check OK");
                } else {
                    ret = false;
                }
            } else {
                LogUtil.v(TAG, "signature not check.");
                ret = true;
            }
        } else {
            ret = false;
        }
        if (!ret) {
            LogUtil.d(TAG, "signature check NG");
        }
        return ret;
    }

    /**
     * True only when this app's own package name equals the official package.
     */
    boolean isOfficialApp() {
        return MelvozaOfficialApp.getPackage().equals(
                context.getApplicationInfo().packageName);
    }

    /**
     * ログインダイアログを表示しているかチェック
     *
     * @return true: 表示している場合
     */
    protected boolean isShowDialog() {
        // force overrides a showing dialog, so callers that set it send requests immediately
        // instead of parking them.
        if (dialog != null && dialog.isShowing() && !force) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the ticket cookie for OAUTH_SERVER_URL, and for DAUTH_SERVER_URL with an explicit
     * domain and root path. It then syncs and sleeps 100 milliseconds on the calling thread before
     * restarting sync. All exceptions are ignored.
     */
    public void setCookieTicket(String ticket) {
        // Webviewに渡すcookieを設定
        try {
            CookieSyncManager.createInstance(getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
            LogUtil.d(TAG, "SolvoriaConst.TICKET_COOKIE_NAME:" + SolvoriaConst.TICKET_COOKIE_NAME);
            cookieManager.setCookie(SolvoriaConst.OAUTH_SERVER_URL, SolvoriaConst.TICKET_COOKIE_NAME + "=" + ticket + ";");
            cookieManager.setCookie(SolvoriaConst.DAUTH_SERVER_URL, SolvoriaConst.TICKET_COOKIE_NAME + "=" + ticket + ";Domain=" + SolvoriaConst.USER_MELVOZA_DOMAIN + ";Path=/");
            cookieSyncManager.sync();
            SystemClock.sleep(100);
            cookieSyncManager.startSync();
        } catch (Exception ignore) {
        }
    }
		
		/* (non Javadoc)
		 *
		 * @see com.solvoria.android.sdk.common.core.SolvoriaManager#setCookieSsoTicket()
		 */
    public void setCookieSsoTicket() {
        this.setCookieTicket(getSsoTicket());
    }

    /**
     * Builds the same three-key entry that sendRequestInternal parks. Being static, it adds to the
     * queue shared by all instances.
     */
    protected static void setShowLoginRequestInfoQueue(SolvoriaRequestInfo requestInfo, boolean isRetry, boolean isAuthority){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("requestInfo", requestInfo);
        map.put("isRetry", isRetry);
        map.put("isAuthority", isAuthority);
        showLoginRequestInfoQueue.add(map);
    }

    /**
     * A null request gives false.
     */
    public boolean isAuthDisplayExceptingGet(SolvoriaRequestInfo requestInfo) {
        if (requestInfo == null) {
            return false;
        }

        // True only for non-GET requests when AUTH_DISPLAY_VISIBLE_EXCEPTING_GET is on.
        if ((requestInfo.httpMethod != HTTP_METHOD_GET &&
          SolvoriaConst.AUTH_DISPLAY_VISIBLE_EXCEPTING_GET) == true) {
            return true;
        } else {
            return false;
        }
    }
}
