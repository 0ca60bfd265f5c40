/*
 * Singleton entry point of the SDK. create builds the instance once, computing a user agent from a
 * temporary WebView plus the configured suffix. getInstance and oAuth throw UninitializedException
 * before create and after destroy. Login, connect, logout and refresh register the callback under
 * a sequence id and hand that id to AuthorizationController. Results come back through
 * notifyCallbackSuccess or notifyCallbackFailure, which run the callback on the main thread and
 * then drop it. The nested builders Provider, CustomDialog, OptionParams, DisableSso and Logout
 * collect a provider number, custom dialog, extra parameters and logout/SSO flags before calling
 * the package-private login or connect.
 */
package com.solvoria.android.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.dialog.CustomWebDialog;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.UninitializedException;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.StringUtil;
import com.solvoria.android.sdk.common.util.VersionUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * <p>
 * Solvoria SDK for Android のエントリポイント
 * </p>
 */
public final class Solvoria{
    
    public static final String TAG = Solvoria.class.getSimpleName();
    
    private final Object mCallbackLock = new Object(); 
    
    /**
     * Ids start at 1 and only grow, so -1 (meaning no callback) and 0 never name a registered
     * callback.
     */
    private AtomicLong mSequence = new AtomicLong(1);
    
    // コールバックを一時的に保持しておくマップ
    ConcurrentMap<Long, Callback<?>> mCallbacks = new ConcurrentHashMap<Long, Callback<?>>();
    
    /**
     * Static and shared by all callers: set by create and reset to null by destroy, so
     * getUserAgent returns null outside that span.
     */
    private static String sUserAgent;
    
    private static String sUserAgentInternal;
    
    private static Solvoria sInstance;
    
    /**
     * Cached token. Null means not yet loaded, so getOAuthToken reads storage on its next call.
     */
    private OAuthToken mOAuthToken;
    
    private Handler mHandler = new Handler(Looper.getMainLooper());
    
    /**
     * runOnUiThread compares against this thread to choose between running inline and posting to
     * the main looper.
     */
    private Thread mUiThread = Looper.getMainLooper().getThread(); 
    
    /**
     * Read from Config at construction; the constructor refuses a blank client id or scope.
     */
    private final String mClientId = Config.CLIENT_ID;
    
    private final String mScope = Config.SCOPE;
    
    /**
     * Created in the constructor and set to null by destroyInternal; every token, session and
     * dialog call goes through it.
     */
    private AuthorizationController mOAuthLogic;
    
    /**
     * コンストラクタ
     * 
     * @param context アプリケーションコンテキスト
     */
    Solvoria(Context context) {
        
        AmLog.setLoggable(Config.IS_DEBUG);
        
        // clientId, scopeの設定チェック
        if (StringUtil.isBlank(mClientId) || StringUtil.isBlank(mScope)) {
            // A blank client id or scope aborts construction, so create throws and sInstance stays
            // null.
            throw new InvalidClientConfigException();
        }
        
        mOAuthLogic = new AuthorizationController(context);
        
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The token appears through its own toString; a null token prints as an empty string.
        builder.append("{Solvoria")
               .append(" clientId:").append(mClientId)
               .append(", scope:").append(mScope)
               .append(", userAgent:").append(sUserAgent)
               .append(", token:").append(mOAuthToken == null ? "" : mOAuthToken)
               .append('}');
        return builder.toString();
    }
    
    /**
     * Amebameインスタンスを取得する。
     * 
     * @return Amebameインスタンス
     */
    static Solvoria getInstance() {
        // Package code reaches the singleton only through here, so internal paths fail fast with
        // UninitializedException before create or after destroy.
        if(sInstance == null){
            throw new UninitializedException();
        }
        return sInstance;
    }
    
    /**
     * Amebameインスタンスを新規に作成する。
     * 
     * @param context アプリケーションコンテキスト
     * @return Amebameインスタンス
     */
    public static Solvoria create(Context context){
        // Later create calls return the existing instance and ignore the new context, so the first
        // call fixes the user agent and config.
        if (sInstance != null) {
            return sInstance;
        }
        
        // UserAgent再設定
        StringBuilder ua = new StringBuilder();
        // A temporary WebView supplies the platform's default user agent and is destroyed right
        // after it is read.
        WebView webview = new WebView(context);
        ua.append(webview.getSettings().getUserAgentString());
        webview.destroy();
        
        String userAgent = Config.USER_AGENT;
        // Example: default agent X, Config.USER_AGENT App/${versionName} and version name 1.2 give
        // "X App/1.2"; a blank suffix leaves just "X".
        if(StringUtil.isNotBlank(userAgent)){
            ua.append(' ');
            
            if(userAgent.contains("${versionName}")){
                //versionNameを含んでいたら、エイリアスをversionNameに置換
                userAgent = userAgent.replace("${versionName}", VersionUtil.getVersionName(context));
            }
            
            ua.append(userAgent);
        }
        sUserAgent = ua.toString();
        
        // 内部リクエスト向けUserAgentを設定
        sUserAgentInternal = sUserAgent + " AmbSdk/1.0 (" + VersionUtil.getVersionName(context) + ")";
        
        // The instance is assigned before KpiTracker.initialize so the tracker receives it. If the
        // constructor throws, sInstance stays null and a later create tries again.
        sInstance = new Solvoria(context);
        
        // kpi送信の初期化
        KpiTracker.initialize(context, sInstance);
        
        return sInstance;
    }

    /**
     * Amebameインスタンスを解放します。
     */
    public static void destroy(){
        // Does nothing when no instance exists, so repeated destroy calls are harmless.
        if(sInstance != null){
            sInstance.destroyInternal();
        }
    }
    
    /**
     * DestroyのInternalメソッド
     */
    void destroyInternal(){
        // Pending callbacks are dropped without being called.
        mCallbacks.clear();
        
        // kpi送信の終了
        KpiTracker.close();
        
        mOAuthLogic = null;
        sUserAgent = null;
        sUserAgentInternal = null;
        // After this, getInstance and oAuth throw again, and create builds a fresh instance.
        sInstance = null;
    }
    
    /**
     * OAuth認証しログインするリクエストを作成します。
     * 
     * @return OAuthリクエスト
     */
    public static Solvoria oAuth(){
        // Same check as getInstance; returns the singleton itself, whose login methods start the
        // flow.
        if(sInstance == null){
            throw new UninitializedException();
        }
        
        return sInstance;
    }

    /**
     * API呼び出しリクエストをします。
     * 
     * @param path APIパス
     * @return Api
     */
    public static Api api(String path) {
        // Does not check for an instance, unlike oAuth.
        return new Api(path);
    }

    /**
     * {@link WebViewLogic}を作成
     * @return {@link WebViewLogic}
     */
    public static WebViewLogic createWebViewLogicInstance() {
        return new WebViewLogic();
    }

    /**
     * アクティビティに関連づけたOAuthActivityLogicを生成します。
     * 
     * @param activity ログインを実行するアクティビティ
     * @return OAuthActivityLogicインスタンス
     */
    public OAuthActivityLogic withActivity(Activity activity) {
        return new OAuthActivityLogic(this, activity);
    }
    
    /**
     * SDKの内部的に使うAPIインスタンスを生成し返します。
     * 
     * @return InternalApi
     */
    static InternalApi internalApi() {
        // Throws UninitializedException when no instance exists.
        return getInstance().createApiInstance();
    }
    
    /**
     * UserAgentを取得します。
     * 
     * @return UserAgentを返します。
     */
    public static String getUserAgent() {
        return sUserAgent;
    }
    
    /**
     * 内部リクエスト向けUserAgentを取得します。
     * 
     * @return UserAgentを返します。
     */
    static String getUserAgentInternal() {
        return sUserAgentInternal;
    }
    
    /**
     * アプリケーションのclientIdを返します。
     * 
     * @return clientId
     */
    public String getClientId() {
        return mClientId;
    }

    /**
     * 設定したscopeを返します。
     * 
     * @return scope
     */
    public String getScope() {
        return mScope;
    }

    /**
     * SSOがONの場合はtrue、OFFの場合はfalseを返します。
     * 
     * @return SSO有効ならtrue
     */
    public boolean isSsoEnable() {
        // Read from Config on every call rather than stored.
        return Config.SSO_ENABLE;
    }
    
    /**
     * 現在のユーザーを削除します。
     */
    void deleteCurrentUser() {
        // The controller clears the stored session first; then the cache is cleared, so the next
        // getOAuthToken reloads from storage.
        mOAuthLogic.clearSession(this);
        mOAuthToken = null;
    }
    
    /**
     * OAuthLogicを取得します。
     *
     * @return mOAuthLogic OAuthLogicインスタンス
     */
    AuthorizationController getOAuthLogic(){
        return mOAuthLogic;
    }
    
    /**
     * OAuthTokenを設定します。
     *
     * @param token the oAuthToken
     */
    public void setOAuthToken(OAuthToken token){
        // The cache changes only when persisting succeeds; otherwise the previous token stays
        // cached. deleteOAuthToken passes null here to clear it.
        if (mOAuthLogic.persistOAuthToken(this, token)) {
            mOAuthToken = token;
        }
    }
    
    /**
     * OAuthTokenを返します。
     *
     * @return the oAuthToken
     */
    public OAuthToken getOAuthToken(){
        // While no token is stored, every call reads storage again, because a null result leaves
        // the cache empty.
        if (mOAuthToken == null) {
            mOAuthToken = mOAuthLogic.loadOAuthToken(this);
        }
        return mOAuthToken;
    }

    /**
     * OAuthTokenの情報を更新します。
     * @param tokenKey トークン
     * @param tokenSecret シークレット
     * @param expireIn 有効期限
     */
    public void updateOAuthToken(String tokenKey, String tokenSecret,
            String expireIn) {
        mOAuthLogic.storeOAuthToken(tokenKey, tokenSecret, expireIn);
    }
    
    /**
     * OAuthTokenを削除します。
     */
    public void deleteOAuthToken() {
        setOAuthToken(null);
    }
    
    /**
     * 認証が成功したユーザーのIDを設定します。
     * 
     * @param userId 認証が成功したユーザーのID
     */
    void setLoginUserId(String userId) {
        mOAuthLogic.saveLoginUserId(this, userId);
    }
    
    /**
     * 認証が成功したユーザーのIDを返します。
     * 
     * @return 認証が成功したユーザーのID
     */
    public String getLoginUserId() {
        return mOAuthLogic.loadLoginUserId(this);
    }
    
    public boolean hasOAuthToken(){
        // May read storage through getOAuthToken.
        return getOAuthToken() != null;
    }
    
    /**
     * SSO Ticketが存在するかを確認します。
     * 
     * @return SSO Ticketが存在すればtrue
     */
    public boolean isExistSsoTicket(){
        return mOAuthLogic.isSessionActive();
    }
    
    /**
     * 通常認証処理です<br>
     * 認証ダイアログを表示し、ログインを行います。
     * 
     * @param fm Dialogを扱うためのFragmentManager
     * @param callback コールバック
     */
    public void login(FragmentManager fm, Callback<Void> callback) {
        // Default login: provider 0, no custom dialog, no extra parameters, and both the logout
        // and SSO-disable flags false.
        mOAuthLogic.showLoginDialog(this, 0,
                fm, registCallback(callback), null, null, false, false);
    }
    
    /**
     * 他サービスプロバイダーの認証処理です<br>
     * 認証ダイアログを表示し、ログインを行います。
     * 
     * @param provider 他サービスのタイプ
     * @param fm Dialogを扱うためのFragmentManager
     * @param callback コールバック
     * @param dialog Dialogに適用する任意オプション
     * @param sdkExtraParam SDK拡張パラメータ
     * @param isLogout ログアウトを行うかどうか
     * @param isDisableSso SSOを無効にするかどうか
     */
    void login(int provider, FragmentManager fm, Callback<Void> callback, CustomWebDialog dialog,
            Map<String, String> sdkExtraParam, boolean isLogout, boolean isDisableSso) {
        // The callback is registered before the dialog is shown, so only its id travels with the
        // dialog; a null callback becomes id -1.
        mOAuthLogic.showLoginDialog(this, provider,
                fm, registCallback(callback), dialog, sdkExtraParam, isLogout, isDisableSso);
    }
    
    /**
     * 他サービスの連携処理です<br>
     * 認証ダイアログを表示し、連携を行います。
     * 
     * @param provider 他サービスのタイプ
     * @param fm Dialogを扱うためのFragmentManager
     * @param callback コールバック
     * @param dialog Dialogに適用する任意オプション
     */
    void connect(int provider, FragmentManager fm, Callback<Void> callback, CustomWebDialog dialog) {
        mOAuthLogic.showConnectDialog(this, provider,
                fm, registCallback(callback), dialog);
    }
    
    /**
     * ログアウト処理を行います。
     *
     * @param fm Dialogを扱うためのFragmentManager
     * @param callback コールバック
     */ 
    public void logout(FragmentManager fm, Callback<Void> callback) {
        // Only the boolean differs from allLogout.
        mOAuthLogic.showRegisterDialog(this, false, fm, registCallback(callback));
    }
    
    /** 
     * 全ユーザーおよびSSOのログアウトを行います。
     *
     * @param fm Dialogを扱うためのFragmentManager
     * @param callback コールバック
     */
    @Deprecated
    public void allLogout(FragmentManager fm, Callback<Void> callback) {
        mOAuthLogic.showRegisterDialog(this, true, fm, registCallback(callback));
    }
    
    /**
     * リフレッシュトークンを使用してトークンをリフレッシュします。
     * 
     * @param callback コールバック
     */
    public void refresh(Callback<Void> callback) {
        // The registered id is handed to the controller as in the dialog flows, so the result
        // reaches the callback the same way.
        mOAuthLogic.refreshTokenAsync(registCallback(callback));
    }
    
    /**
     * MelvozaOAuthを使用します。
     * 
     * @return MelvozaOAuth
     */
    public Provider melvoza(){
        return new Provider(this, 1);
    }

    /**
     * FacebookOAuthを使用します。
     * 
     * @return FacebookOAuth
     */
    public Provider facebook(){
        return new Provider(this, 2);
    }

    /**
     * TwitterOAuthを使用します。
     * 
     * @return TwitterOAuth
     */
    public Provider twitter(){
        return new Provider(this, 3);
    }

    /**
     * mixiOAuthを使用します。
     * 
     * @return mixiOAuth
     */
    public Provider mixi(){
        return new Provider(this, 4);
    }

    /**
     * GoogleOAuthを使用します。
     * 
     * @return GoogleOAuth
     */
    public Provider google(){
        return new Provider(this, 5);
    }
    
    /**
     * YahooOAuthを使用します。
     * 
     * @return YahooOAuth
     */
    public Provider yahoo(){
        return new Provider(this, 6);
    }
    
    /**
     * 独自の認証ダイアログレイアウトを利用します。
     * 
     * @param themeId テーマリソースID
     * @param layoutId 認証ダイアログのレイアウトリソースID
     * @return CustomOAuth
     */
    public CustomDialog customDialog(int themeId, int layoutId){
        // Extra parameters start as null here; OptionParams.customDialog passes its own map
        // instead.
        return new CustomDialog(this, new CustomWebDialog(themeId, layoutId), null);
    }
    
    /**
     * SDK拡張パラメータを設定します。
     * @param key SDK拡張パラメータキー
     * @param value SDK拡張パラメータ値
     * @return OptionParams インスタンス
     */
    public OptionParams addParameter(String key, String value){
        // A null key gives an empty map rather than a null entry; a null value is still stored.
        Map<String, String> sdkExtraParam = new HashMap<String, String>();
        if (key != null) {
            sdkExtraParam.put(key, value);
        }
        return new OptionParams(this, sdkExtraParam);
    }
    
    /**
     * SDK拡張パラメータを設定します。
     * @param sdkExtraParam SDK拡張パラメータ
     * @return OptionParams インスタンス
     */
    public OptionParams addParameter(Map<String, String> sdkExtraParam){
        // The caller's map is copied, so later changes to it do not reach the login request.
        Map<String, String> newSdkExtraParam = new HashMap<String, String>();
        if (sdkExtraParam != null && !sdkExtraParam.isEmpty()) {
            newSdkExtraParam.putAll(sdkExtraParam);
        }
        return new OptionParams(this, newSdkExtraParam);
    }

    /**
     * ログアウトを行うようにします。 
     * 
     * @return Logout
     */
    public Logout withLogout() {
        return new Logout(this, true);
    }

    /**
     * SSOを無効化します。 
     * 
     * @return DisableSso
     */
    public DisableSso disableSso() {
        return new DisableSso(this, true);
    }
    
    /**
     * コールバックを保持します。
     * 
     * @param callback
     * @return id
     */
    long registCallback(Callback<?> callback) {
        // A null callback is not stored and gets id -1, which unregistCallback ignores and no
        // lookup matches.
        if (callback == null)
            return -1L;
        // getAndIncrement hands out 1, 2, 3 and so on atomically, so concurrent registrations
        // never share an id.
        long id = mSequence.getAndIncrement();
        mCallbacks.put(id, callback);
        return id;
    }
    
    /**
     * コールバックを削除します。
     * 
     * @param id 削除したいコールバックのID
     */
    void unregistCallback(long id) {
        if (id < 0)
            return;
        mCallbacks.remove(id);
    }
    
    <T> void notifyCallbackSuccess(final long id, final T result) {
        // The lock covers posting the runnable. When called on the main thread, the callback runs
        // inline while the lock is held; from other threads it runs later, outside the lock.
        synchronized (mCallbackLock) {
            runOnUiThread(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    // コールバックを呼び出します。
                    Callback<T> callback = (Callback<T>)mCallbacks.get(id);
                    
                    // A missing id (already delivered, -1 or cleared by destroy) is skipped and
                    // removal still runs. Each runnable runs on the main thread, so a callback
                    // fires at most once across success and failure.
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                    
                    // コールバックを削除します。
                    unregistCallback(id);
                }
            });
        }
    }
    
    void notifyCallbackFailure(final long id, final SolvoriaException exception) {
        synchronized (mCallbackLock) {
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    // コールバックを呼び出します。
                    Callback<?> callback = mCallbacks.get(id);
                    // Same rule as notifyCallbackSuccess: at most one delivery per id, then
                    // removal.
                    if (callback != null) {
                        callback.onFailure(exception);
                    }

                    // コールバックを削除します。
                    unregistCallback(id);
                }
            });
        }
    }
    
    /**
     * ダイアログが閉じられた時に呼び出される通知処理。
     */
    void notifyDialogDismiss() {
        // Called by the OAuth dialog fragment on destroy and on each success or failure
        // notification.
        mOAuthLogic.notifyDialogDismiss();
    }
    
    /**
     * InternalApiインスタンスを新規に生成します。
     * 
     * @return InternalApi
     */
    private InternalApi createApiInstance() {
        return new InternalApi(this);
    }
    
    /**
     * Basic認証のIDとPasswordを登録します。
     * 
     * @param host ホスト
     * @param port ポート
     * @param realm レルム
     * @param userName ユーザー名
     * @param password パスワード
     */
    public void setBasicAuthorize(String host, int port, String realm, String userName, String password) {
        mOAuthLogic.setBasicAuth(host, port, realm, userName, password);
    }
    
    private void onNewIntentInternal(FragmentActivity activity, Intent intent) {
        mOAuthLogic.dispatchDialogResult(activity, intent);
    }
    
    public static void onNewIntent(FragmentActivity activity, Intent intent) {
        // Throws UninitializedException when called before create.
        getInstance().onNewIntentInternal(activity, intent);
    }
    
    public static void addPropertyBundle(String name, String value){
        // Static and independent of the instance, so it works before create.
        ResourceBundleProvider.putBundleSource(name, value);
    }
    
    private void runOnUiThread(Runnable r) {
        // Callers on the main thread get their callback before the notify method returns; calls
        // from other threads are posted.
        if (Thread.currentThread() != mUiThread) {
            mHandler.post(r);
        } else {
            r.run();
        }
    }
    
    /**
     * For a registered call, at most one of these runs, always on the main thread.
     */
    public static interface Callback<T> {
        public void onSuccess(T result);
        public void onFailure(SolvoriaException exception);
    }
    
    /**
     * The provider numbers match the factory methods: 1 melvoza, 2 facebook, 3 twitter, 4 mixi, 5
     * google, 6 yahoo.
     */
    public static class Provider {
        /* 0 = Undefined 1 = Melvoza 2 = Facebook 3 = Twitter 4 = Mixi 5 = Google 6 = Yahoo */
        private int mProvider = 0;
        private Solvoria mSolvoria;
        private CustomWebDialog mCustomLoginDialog;
        private Map<String, String> mOptionParams;
        private boolean mIsLogout;
        private boolean mIsDisableSso;
        
        /**
         * No custom dialog, null extra parameters, and logout and SSO-disable both off.
         */
        Provider(Solvoria solvoria, int provider) {
            mSolvoria = solvoria;
            mProvider = provider;
        }
        
        Provider(Solvoria solvoria, int provider, CustomWebDialog customLoginDialog, Map<String, String> optionParams,
                 boolean isLogout, boolean isDisableSso) {
            mSolvoria = solvoria;
            mProvider = provider;
            mCustomLoginDialog = customLoginDialog;
            mOptionParams = optionParams;
            mIsLogout = isLogout;
            mIsDisableSso = isDisableSso;
        }

        /**
         * ログアウトを行うようにします。 
         * 
         * @return provider
         */
        public Provider withLogout(){
            // Mutates and returns this same builder, so calls chain.
            mIsLogout = true;
            return this;
        }
        
        /**
         * SSOを強制的に無効化します。
         * 
         * @return provider
         */
        public Provider disableSso(){
            mIsDisableSso = true;
            return this;
        }

        /**
         * ログインを開始します。
         * 
         * @param fm
         *            ダイアログ生成のために利用します。
         * @param callback
         *            成功時、失敗時に発行されるコールバックです。
         */
        public void login(FragmentManager fm, Callback<Void> callback) {
            // Solvoria.login registers the callback, then shows the dialog with the collected
            // options.
            mSolvoria.login(mProvider, fm, callback, this.mCustomLoginDialog, this.mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * 外部サービス連携を行います。
         * 
         * @param fm
         *            ダイアログ生成のために利用します。
         * @param callback
         *            成功時、失敗時に発行されるコールバックです。
         */
        public void connect(FragmentManager fm, Callback<Void> callback) {
            // Connect passes only the provider number and the custom dialog; extra parameters and
            // the logout and SSO flags are not passed.
            mSolvoria.connect(mProvider, fm, callback, this.mCustomLoginDialog);
        }
    }
    
    /**
     * Builder around a single CustomWebDialog: setProgressLayout and setCancelButton write into it
     * directly, and every Provider created here shares that dialog object and option map.
     */
    public static class CustomDialog {
        private Solvoria mSolvoria;
        private CustomWebDialog mCustomLoginDialog;
        private Map<String, String> mOptionParams;
        private boolean mIsLogout;
        private boolean mIsDisableSso;
        
        /**
         * mOptionParams is null when built from Solvoria.customDialog and is the shared map when
         * built from OptionParams.
         */
        CustomDialog(Solvoria solvoria, CustomWebDialog customLoginDialog, Map<String, String> mOptionParams) {
            mSolvoria = solvoria;
            mCustomLoginDialog = customLoginDialog;
            this.mOptionParams = mOptionParams;
        }
        
        /**
         * プログレス表示の上に設定するレイアウトリソースIDを設定します。
         * 
         * @param progressLayoutResId レイアウトリソースID
         * @return CustomDialog
         */
        public CustomDialog setProgressLayout(int progressLayoutResId){
            // Writes into the shared dialog object, so Providers already created from this builder
            // see the change too.
            mCustomLoginDialog.setProgressLayoutId(progressLayoutResId);
            return this;
        }
        
        /**
         * cancelボタンのリソースIDを指定します。
         * 
         * @param cancelButtonId キャンセルボタンのID
         * @return CustomDialog
         */
        public CustomDialog setCancelButton(int cancelButtonId){
            mCustomLoginDialog.setCancelButtonId(cancelButtonId);
            return this;
        }

        /**
         * ログアウトを行うようにします。 
         * 
         * @return CustomDialog
         */
        public CustomDialog withLogout(){
            mIsLogout = true;
            return this;
        }
        
        /**
         * SSOを強制的に無効化します。
         * 
         * @return CustomDialog
         */
        public CustomDialog disableSso(){
            mIsDisableSso = true;
            return this;
        }

        /**
         * ログインを開始します。
         * 
         * @param fm
         *            ダイアログ生成のために利用します。
         * @param callback
         *            成功時、失敗時に発行されるコールバックです。
         */
        public void login(FragmentManager fm, Callback<Void> callback) {
            // Provider 0 with this builder's custom dialog.
            mSolvoria.login(0, fm, callback, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * MelvozaOAuthを使用します。
         * 
         * @return MelvozaOAuth
         */
        public Provider melvoza(){
            // The flags are copied now; flags set on this builder afterwards do not reach the
            // returned Provider.
            return new Provider(mSolvoria, 1, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * FacebookOAuthを使用します。
         * 
         * @return FacebookOAuth
         */
        public Provider facebook(){
            return new Provider(mSolvoria, 2, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * TwitterOAuthを使用します。
         * 
         * @return TwitterOAuth
         */
        public Provider twitter(){
            return new Provider(mSolvoria, 3, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * mixiOAuthを使用します。
         * 
         * @return mixiOAuth
         */
        public Provider mixi(){
            return new Provider(mSolvoria, 4, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * GoogleOAuthを使用します。
         * 
         * @return GoogleOAuth
         */
        public Provider google(){
            return new Provider(mSolvoria, 5, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }
        
        /**
         * YahooOAuthを使用します。
         * 
         * @return YahooOAuth
         */
        public Provider yahoo(){
            return new Provider(mSolvoria, 6, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }
    }
    
    /**
     * Builder over one mutable extra-parameter map. Each Provider or CustomDialog created from it
     * keeps a reference to that same map, so later addParameter calls show up in them.
     */
    public static class OptionParams{
        private Solvoria mSolvoria;
        private Map<String, String> mOptionParams;
        private boolean mIsLogout;
        private boolean mIsDisableSso;
        
        OptionParams(Solvoria solvoria, Map<String, String> optionParams) {
            mSolvoria = solvoria;
            mOptionParams = optionParams;
        }
        
        /**
         * SDK拡張パラメータを設定します。
         * @param key SDK拡張パラメータキー
         * @param value SDK拡張パラメータ値
         * @return OptionParams インスタンス
         */
        public OptionParams addParameter(String key, String value){
            if (key != null) {
                // A null key is ignored; an existing key is overwritten.
                mOptionParams.put(key, value);
            }
            return this;
        }
        
        /**
         * SDK拡張パラメータを設定します。
         * @param sdkExtraParam SDK拡張パラメータ
         * @return OptionParams インスタンス
         */
        public OptionParams addParameter(Map<String, String> sdkExtraParam){
            if (sdkExtraParam != null && !sdkExtraParam.isEmpty()) {
                // Entries from the given map overwrite existing keys.
                mOptionParams.putAll(sdkExtraParam);
            }
            return this;
        }
        
        /**
         * ログアウトを行うようにします。 
         * 
         * @return OptionParams インスタンス
         */
        public OptionParams withLogout() {
            mIsLogout = true;
            return this;
        }

        /**
         * SSOを無効化します。
         * 
         * @return OptionParams インスタンス
         */
        public OptionParams disableSso() {
            mIsDisableSso = true;
            return this;
        }

        /**
         * ログインを開始します。
         * 
         * @param fm
         *            ダイアログ生成のために利用します。
         * @param callback
         *            成功時、失敗時に発行されるコールバックです。
         */
        public void login(FragmentManager fm, Callback<Void> callback) {
            // No custom dialog here; customDialog() is the route to one.
            mSolvoria.login(0, fm, callback, null, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * MelvozaOAuthを使用します。
         * 
         * @return MelvozaOAuth
         */
        public Provider melvoza(){
            return new Provider(mSolvoria, 1, null, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * FacebookOAuthを使用します。
         * 
         * @return FacebookOAuth
         */
        public Provider facebook(){
            return new Provider(mSolvoria, 2, null, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * TwitterOAuthを使用します。
         * 
         * @return TwitterOAuth
         */
        public Provider twitter(){
            return new Provider(mSolvoria, 3, null, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * mixiOAuthを使用します。
         * 
         * @return mixiOAuth
         */
        public Provider mixi(){
            return new Provider(mSolvoria, 4, null, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * GoogleOAuthを使用します。
         * 
         * @return GoogleOAuth
         */
        public Provider google(){
            return new Provider(mSolvoria, 5, null, mOptionParams, mIsLogout, mIsDisableSso);
        }
        
        /**
         * YahooOAuthを使用します。
         * 
         * @return YahooOAuth
         */
        public Provider yahoo(){
            return new Provider(mSolvoria, 6, null, mOptionParams, mIsLogout, mIsDisableSso);
        }
        
        /**
         * 独自の認証ダイアログレイアウトを利用します。
         * 
         * @param themeId テーマリソースID
         * @param layoutId 認証ダイアログのレイアウトリソースID
         * @return CustomOAuth
         */
        public CustomDialog customDialog(int themeId, int layoutId){
            // The flags are set field by field because this constructor takes none; the map is
            // shared, not copied.
            CustomDialog dialog = new CustomDialog(mSolvoria, new CustomWebDialog(themeId, layoutId), mOptionParams);
            dialog.mIsLogout = mIsLogout;
            dialog.mIsDisableSso = mIsDisableSso;
            return dialog;
        }
    }
    
    /**
     * Solvoria.disableSso builds this with the flag true; its login never requests logout or
     * passes extra parameters.
     */
    public static class DisableSso{
        private Solvoria mSolvoria;
        private boolean mIsDisableSso;
        DisableSso(Solvoria solvoria, boolean isDisableSso) {
            mSolvoria = solvoria;
            mIsDisableSso = isDisableSso;
        }
        
        /**
         * ログインを開始します。
         * 
         * @param fm
         *            ダイアログ生成のために利用します。
         * @param callback
         *            成功時、失敗時に発行されるコールバックです。
         */
        public void login(FragmentManager fm, Callback<Void> callback) {
            mSolvoria.login(0, fm, callback, null, null, false, mIsDisableSso);
        }
    }
    
    public static class Logout{
        private Solvoria mSolvoria;
        private boolean mIsLogout;
        /**
         * Starts false; only disableSso sets it.
         */
        private boolean mDisableSso;
        
        Logout(Solvoria solvoria, boolean isLogout) {
            mSolvoria = solvoria;
            mIsLogout = isLogout;
        }
        
        /**
         * SSOを強制的に無効化します。
         * 
         * @return Logout
         */
        public Logout disableSso(){
            mDisableSso = true;
            return this;
        }

        /**
         * ログインを開始します。
         * 
         * @param fm
         *            ダイアログ生成のために利用します。
         * @param callback
         *            成功時、失敗時に発行されるコールバックです。
         */
        public void login(FragmentManager fm, Callback<Void> callback) {
            mSolvoria.login(0, fm, callback, null, null, mIsLogout, mDisableSso);
        }
    }

}
