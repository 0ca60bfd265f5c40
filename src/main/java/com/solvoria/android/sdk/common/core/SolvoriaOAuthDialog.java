/*
 * Runs an OAuth login or token refresh inside a WebView dialog and turns the redirects it sees
 * into a stored token, a user-info fetch and one success or failure report. In visible mode the
 * user logs in; in invisible mode the layout is hidden, a main-looper handler enforces a timeout
 * and the finished page is checked for a maintenance notice through a JavaScript bridge.
 * CustomWebviewClient routes each navigation, in both shouldOverrideUrlLoading and onPageStarted:
 * non-http schemes go to other apps, SSO paths are handled in place, and everything else goes to
 * urlHook. urlHook parses the redirect parameters, saves the token, calls getMe and then reaches
 * success directly or through executeBootStrap. success and failure share the inherited
 * isCallListener guard, so only the first outcome is reported, either by re-sending the request
 * parked under requestID or by notifying the listener.
 */
package com.solvoria.android.sdk.common.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.solvoria.android.sdk.common.exception.AuthorizedCancelByUserException;
import com.solvoria.android.sdk.common.exception.MaintenanceException;
import com.solvoria.android.sdk.common.exception.NetworkErrorException;
import com.solvoria.android.sdk.common.exception.NotUserInfoException;
import com.solvoria.android.sdk.common.exception.OperationTimeoutException;
import com.solvoria.android.sdk.common.exception.PermanentUnauthorizedException;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;
import com.solvoria.android.sdk.common.util.CookieUtil;
import com.solvoria.android.sdk.common.util.DialogUtil;
import com.solvoria.android.sdk.common.util.IntentUtil;
import com.solvoria.android.sdk.common.util.LogUtil;
import com.solvoria.android.sdk.common.util.SessionIdUtil;
import com.solvoria.android.sdk.common.util.TrackingUtil;
import com.solvoria.android.sdk.common.util.UriUtil;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;

/**
 * OAuth認証のためのWebviewDialog
 */
public class SolvoriaOAuthDialog extends WebDialog {

  private static final String TAG = SolvoriaOAuthDialog.class.getSimpleName();

  /**
   * リクエスト情報取得のためのID。リスナーを渡す場合と認証させるための場合とで意味が違ってくる。
   */
  protected long requestID = -1;

  /**
   * アプリケーションスキーム名
   */
  protected String applicationScheme = null;

  /**
   * マネージャー
   */
  protected SolvoriaManager manager = null;

  /**
   * 対象のURL
   */
  protected String targetUrl = null;


  /**
   * visibleか、invisibleかの区別
   */
  protected boolean visible = true;

  /**
   * リクエストリスナを渡す場合
   */
  protected SolvoriaRequestListener listener = null;


  /**
   * コンテキスト
   */
  protected Context context = null;

  /**
   * 1つ前のURL
   */
  protected String beforeUrl = "";

  /**
   * リフレッシュのハンドラ
   */
  private Handler handler = null;

  /**
   * 認証するプロバイダー
   */
  private Provider provider = null;

  /**
   * Melvoza IDレベルSSOFlg
   */
  private boolean ssoFlg = false;

  /**
   * コンストラクタ
   * @param context context
   * @param targetUrl ターゲットURL
   * @param manager マネージャ
   * @param requestID リクエストID
   */
  public SolvoriaOAuthDialog(final Context context, final String targetUrl,
                            final SolvoriaManager manager, final long requestID) {
    // The requestID constructors leave listener null and visible true, so the outcome goes to the
    // request parked under requestID in SolvoriaRequestInfoHolder; if none is found there, the
    // null listener is passed to the manager.
    super(context, targetUrl);
    this.context = context;
    this.manager = manager;
    this.requestID = requestID;
    this.visible = true;
    // Every constructor sets this from the same constant; onCreate only wires the cancel button
    // when it is true.
    this.cancelHeaderFlg = SolvoriaConst.SOLVORIA_AUTH_CLOSE_FOOTER;
  }

  /**
   * コンストラクタ.
   *
   * @param context context
   * @param targetUrl ターゲットURL
   * @param manager マネージャ
   * @param requestID リクエストID
   * @param provider プロバイダ
   */
  public SolvoriaOAuthDialog(final Context context, final String targetUrl,
                            final SolvoriaManager manager, final long requestID, final Provider provider) {
    // Same as the constructor above, except the provider is also passed to the WebDialog
    // constructor and kept in the provider field.
    super(context, targetUrl, provider);
    this.context = context;
    this.manager = manager;
    this.requestID = requestID;
    this.visible = true;
    this.provider = provider;
    this.cancelHeaderFlg = SolvoriaConst.SOLVORIA_AUTH_CLOSE_FOOTER;
  }

  /**
   * コンストラクタ（visible=falseの場合のinvisibleな認証ダイアログ生成.
   *
   * @param context context
   * @param targetUrl ターゲットURL
   * @param manager マネージャ
   * @param listener リスナー
   */
  public SolvoriaOAuthDialog(final Context context, final String targetUrl, final SolvoriaManager manager,
                            final SolvoriaRequestListener listener) {
    // The listener constructors leave requestID at its initial -1, which is the key that success
    // and failure still look up in SolvoriaRequestInfoHolder. Forcing visible to false makes
    // onCreate hide the layout, register the JavaScript bridge and create the timeout handler.
    super(context, targetUrl);
    this.context = context;
    this.manager = manager;
    this.listener = listener;
    this.visible = false;
    this.cancelHeaderFlg = SolvoriaConst.SOLVORIA_AUTH_CLOSE_FOOTER;
  }

  /**
   * コンストラクタ（visible=falseの場合のinvisibleな認証ダイアログ生成.
   *
   * @param context context
   * @param targetUrl ターゲットURL
   * @param manager マネージャ
   * @param listener リスナー
   * @param provider プロバイダ
   */
  public SolvoriaOAuthDialog(final Context context, final String targetUrl, final SolvoriaManager manager,
                            final SolvoriaRequestListener listener, final Provider provider) {
    super(context, targetUrl, provider);
    this.context = context;
    this.manager = manager;
    this.listener = listener;
    this.visible = false;
    this.provider = provider;
    this.cancelHeaderFlg = SolvoriaConst.SOLVORIA_AUTH_CLOSE_FOOTER;
  }

  /**
   * コンストラクタ（visible=true/falseで違う動作）.
   *
   * @param context context
   * @param targetUrl ターゲットURL
   * @param manager マネージャ
   * @param listener リスナー
   * @param visible 表示するかどうか
   */
  public SolvoriaOAuthDialog(final Context context, final String targetUrl, final SolvoriaManager manager,
                            final SolvoriaRequestListener listener, final boolean visible) {
    // Here the caller chooses the mode. With true, this is a listener-based login that still ends
    // in executeBootStrap; with false, it is the same invisible refresh as above.
    super(context, targetUrl);
    this.context = context;
    this.manager = manager;
    this.listener = listener;
    this.visible = visible;
    this.cancelHeaderFlg = SolvoriaConst.SOLVORIA_AUTH_CLOSE_FOOTER;
  }

  /**
   * コンストラクタ（visible=true/falseで違う動作）.
   *
   * @param context context
   * @param targetUrl ターゲットURL
   * @param manager マネージャ
   * @param listener リスナー
   * @param visible 表示するかどうか
   * @param provider プロバイダ
   */
  public SolvoriaOAuthDialog(final Context context, final String targetUrl, final SolvoriaManager manager,
                            final SolvoriaRequestListener listener, final boolean visible, final Provider provider) {
    super(context, targetUrl, provider);
    this.context = context;
    this.manager = manager;
    this.listener = listener;
    this.visible = visible;
    this.provider = provider;
    this.cancelHeaderFlg = SolvoriaConst.SOLVORIA_AUTH_CLOSE_FOOTER;
  }

  /**
   * Called from page JavaScript through the "solvoriaDialog" interface added in onCreate. The
   * failure is posted to the main looper so that the dialog and its listeners are only touched on
   * the UI thread.
   */
  @JavascriptInterface
  public void maintenanceCheck(String src) {
    LogUtil.d(TAG, "メンテナンスチェック実行:" + src);
    // The argument is the innerHTML of the maintenance element, injected by onPageFinished. Any
    // non-empty text counts as maintenance; null or "" does nothing.
    if (src != null && !"".equals(src)) {
      // メンテナンス
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          // This still goes through the isCallListener guard, so a maintenance notice that arrives
          // after an outcome has been reported changes nothing.
          SolvoriaOAuthDialog.this.failure(new MaintenanceException());
        }
      });
    }
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    // The inherited webView, baseLayout and cancelButton are used only after this call returns.
    super.onCreate(savedInstanceState);
    // 一旦ログインキャンセルフラグをfalseに戻す
    this.manager.setLoginCancel(false);

    // リフレッシュ
    if (this.visible == false) {
      // The bridge is registered only in invisible mode, because onPageFinished injects the
      // maintenanceCheck script only when visible is false. The name must match the
      // window.solvoriaDialog object that the script calls.
      this.webView.addJavascriptInterface(this, "solvoriaDialog");

      // INVISIBLE hides the dialog content while the WebView keeps loading, so the refresh runs
      // without the user seeing any page.
      this.baseLayout.setVisibility(View.INVISIBLE);
      // Any message on this handler counts as a timeout, since handleMessage ignores msg.what.
      // onPageStarted posts what=0 with a REFRESH_TIMEOUT delay. The paths that end a refresh (the
      // getMe success in urlHook, a false urlHook result, a load error) remove it first. In
      // visible mode the handler stays null and is never touched.
      handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
          LogUtil.d(TAG, "リフレッシュでタイムアウトしたので見えないダイアログを閉じる");
          failure(
              new OperationTimeoutException("Invisible SolvoriaOAuthDailog has timed out."));
        }
      };
    }

    // Cancelling through the button is reported as AuthorizedCancelByUserException, the same as
    // pressing Back on the first page.
    if (this.cancelHeaderFlg) {
      // キャンセルボタンリスナ設定
      this.cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // ログインキャンセル
          failure(
              new AuthorizedCancelByUserException("Solvoria Authorized cancel by user operation."));
        }
      });
    }

  }

  @Override
  public void onDetachedFromWindow() {
    // When the window goes away, a failure is always raised. If success or failure has already
    // run, isCallListener turns it into a no-op, so listeners only hear of this when the dialog is
    // detached before any outcome.
    LogUtil.d(TAG, "detach window.start.");
    super.onDetachedFromWindow();
    // Errors from initializeDialog are logged and swallowed so that the failure report below still
    // runs.
    try {
      // ダイアログの初期化
      SolvoriaManagerImpl.initializeDialog();
    } catch (Exception e) {
      LogUtil.e(TAG, "detach window error.", e);
    }
    // Window Detachエラー対応のためリスナ通知
    this.failure(new UnauthorizedException(SolvoriaOAuthDialog.class.getSimpleName() + ": Window leaked."));
    LogUtil.d(TAG, "detach window.end.");
  }

  @Override
  protected WebViewClient getWebViewClient() {
    // A new client is made on each call, so each client carries its own stopFlg.
    return new CustomWebviewClient();
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Back first walks the WebView history and cancels the login only on the first page. In both
    // cases false is returned; all other keys are delegated to the superclass.
    boolean result = false;
    if (keyCode == KeyEvent.KEYCODE_BACK) {

      if (this.webView != null && this.webView.canGoBack()) {
        this.webView.goBack();

      } else {
        // ログインキャンセル
        failure(
            new AuthorizedCancelByUserException("Authorized cancel by user operation."));
      }

    } else {
      result = super.onKeyUp(keyCode, event);
    }
    return result;
  }

  /**
   * リダイレクトURLの解析.
   *
   * アクセストークンを取得、解析する。 アクセストークンがない場合は、認証失敗として処理をする。
   * @param view WebView
   * @param url  対象URL
   * @return boolean
   */
  protected boolean urlHook(final WebView view, final String url) {

    // A true result means the WebView should go on loading url as a normal page. A false result
    // means the URL was consumed: an outcome was reported or callbacks are pending. Prefixes are
    // tested in the order REDIRECT_URL, CALLBACK_URL, CONNECT_CALLBACK_URL, and a URL matching
    // none of them only affects the spinner.
    boolean result = true;

    if (url.startsWith(SolvoriaConst.REDIRECT_URL)) {
      try {
        // The parameters parsed from the redirect URL drive every choice in this branch; the keys
        // read are error, error_description, access_token, refresh_token and expires_in.
        Map<String, String> map = UriUtil.getQueryParameterWithFragment(url);

        // A redirect with no parameters clears the auth cookies and restarts at the authorize
        // page. It returns true without reporting any outcome.
        if (map.size() == 0) {
          removeAuthCookies();
          view.loadUrl(this.manager.getOAuthAuthorizeURL());
          return true;
        }

        // Only the keys are logged, never the values, so tokens stay out of the debug log.
        if (LogUtil.getLogLevel() == Log.DEBUG) {
          for (Map.Entry<String, String> entry : map.entrySet()) {
            LogUtil.d(TAG, "key:" + entry.getKey());
          }
        }

        // Any error key ends the flow with PermanentUnauthorizedException. error_description may
        // be null if the server omitted it.
        if (map.get("error") != null) {
          String errorCode = map.get("error");
          String errorDesctiption = map.get("error_description");
          LogUtil.d(TAG, "error=" + errorCode + ",error_description=" + errorDesctiption);

          failure(
              new PermanentUnauthorizedException(errorCode, errorDesctiption));
          result = false;
          // エラーの場合は以降の処理は実行しない
          return result;
        }

        // アクセストークンの取得
        String accessToken = map.get("access_token");

        // A missing or empty access_token fails the flow with UnauthorizedException before any
        // token is stored.
        if (accessToken == null || accessToken.length() == 0) {
          failure(new UnauthorizedException(
              "Could not get an access_token Parameter."));

          result = false;
          // access_tokenが取得できない場合は以降の処理は行わない
          return result;
        }

        // 期限切れの計算を行う
        long expire;
        String exi = map.get("expires_in");
        // The expiry is absolute epoch milliseconds. For example, expires_in "3600" gives now +
        // 3,600,000. A missing, empty, unparsable or zero value falls back to REFRESH_INTERVAL
        // days; with 30 that is now + 2,592,000,000. The 24L factor makes the product long before
        // it can overflow int.
        if (TextUtils.isEmpty(exi)) {
          // 取得できない場合はREFRESH_INTERVAL日後を期限とする
          expire = System.currentTimeMillis()
              + SolvoriaConst.REFRESH_INTERVAL * 24L * 60L * 60L * 1000L;
        } else {
          long ei = 0;
          try {
            // If parsing fails, ei stays 0 and takes the same fallback as a missing value.
            ei = Long.valueOf(exi);
          } catch (Exception e) {
            LogUtil.e(TAG, "ExpireIn convert eorro.", e);
          }

          if (ei == 0) {
            // タイムアウト時間の設定で何かのエラーが発生した。
            expire = System.currentTimeMillis()
                + SolvoriaConst.REFRESH_INTERVAL * 24L * 60L * 60L * 1000L;
          } else {
            expire = System.currentTimeMillis() + ei * 1000;
          }

        }

        if (LogUtil.getLogLevel() == Log.DEBUG) {
          LogUtil.d(TAG, "AUTO_REFRESH:" + SolvoriaConst.AUTO_REFRESH);
          LogUtil.d(TAG, "REFRESH_INTERVAL:" + SolvoriaConst.REFRESH_INTERVAL);
          LogUtil.d(TAG, "expire:" + expire + " " + new Date(expire));
        }

        // refresh_token may be null. The token is stored on the manager before getMe is called.
        SolvoriaOAuthToken token = new SolvoriaOAuthToken(map.get("access_token"),
            map.get("refresh_token"), expire);
        this.manager.setOAuthToken(token);

        // ユーザー情報取得
        ((SolvoriaManagerImpl) this.manager).getMe(
            new SolvoriaRequestListener<String>() {

              @Override
              public void onSuccess(String result) {

                // A null body skips the ID, ticket and user-info saving, but the flow still goes
                // on to success or bootstrap below.
                LogUtil.d(TAG, "requestID=" + requestID);
                if (result != null) {

                  // The body is decoded as a JSON object, and its id member becomes the manager's
                  // user ID.
                  Map<String, Object> obj = (Map<String, Object>) JSON.decode(result);

                  // 自分のIDを設定
                  ((SolvoriaManagerImpl) SolvoriaOAuthDialog.this.manager)
                      .setId((String) obj.get("id"));

                  LogUtil.d(TAG, "ssoFlg:" + ssoFlg);
                  // ticket保存処理を追加
                  saveSsoTicket();

                  // ユーザ情報保存
                  manager.saveLoginUserInfo();
                }

                // An invisible refresh cancels its timeout and succeeds at once. A visible login
                // first runs the bootstrap check, which then calls success or failure.
                if (!visible) {
                  // トークンリフレッシュのハンドラをクリア
                  handler.removeMessages(0);
                  // 認証成功
                  success();
                } else {
                  // 初期全体処理をチェック
                  executeBootStrap();
                }

              }


              @Override
              public void onFailure(Throwable e) {
                // A user with no profile is sent to the frontend registration page. Its callback
                // parameter is CALLBACK_URL, the prefix handled by the next branch of this method,
                // so the flow resumes there. Every other error ends the flow.
                if (e instanceof NotUserInfoException) {
                  // リダイレクト
                  if (LogUtil.getLogLevel() == Log.DEBUG) {
                    LogUtil.d(TAG, "プロフィール登録されてないため#registerにリダイレクトします。");
                  }
                  view.loadUrl(SolvoriaConst.FRONTEND_SERVER_URL + "#register" + "?callback=" + SolvoriaConst.CALLBACK_URL);
                } else {
                  failure(e);
                }
              }
            }

        );

      } catch (Exception e) {
        // Any exception while parsing or setting up the token is reported as a failure. Unless it
        // is one of the types failure passes through, it reaches the listener wrapped in
        // UnauthorizedException.
        LogUtil.d(TAG, "認証失敗", e);
        failure(e);
      }

      // The redirect is consumed here; the outcome arrives later through the getMe callbacks.
      result = false;
      // リダイレクトURL
    } else if (url.startsWith(SolvoriaConst.CALLBACK_URL)) {
      // No parameters are parsed in this branch; it fetches user info and then runs the bootstrap.
      // result stays true, so the callback page itself still loads.
      try {
        // ユーザー情報取得を行う（取得後に適切なユーザー情報取得画面を出すため
        ((SolvoriaManagerImpl) this.manager).getMe(new SolvoriaRequestListener<String>() {

          @Override
          public void onSuccess(String result) {

            LogUtil.d(TAG, "requestID=" + requestID);
            if (result != null) {
              //　プロフィールIDを保持しておく
              Map<String, Object> obj = (Map<String, Object>) JSON.decode(result);

              // 自分のIDを設定
              ((SolvoriaManagerImpl) SolvoriaOAuthDialog.this.manager)
                  .setId((String) obj.get("id"));

              LogUtil.d(TAG, "ssoFlg:" + ssoFlg);
              // ticket保存処理を追加
              saveSsoTicket();

              // ユーザ情報保存
              manager.saveLoginUserInfo();
            }

            // 処理succes
            executeBootStrap();
          }


          @Override
          public void onFailure(Throwable e) {
            // Unlike the redirect branch, a NotUserInfoException here ends the flow like any other
            // error.
            failure(e);
          }
        });
      } catch (Exception e) {
        LogUtil.d(TAG, "認証失敗", e);
        failure(e);
      }
      // リダイレクトURL（接続用）
    } else if (url.startsWith(SolvoriaConst.CONNECT_CALLBACK_URL)) {
      // The empty-map and error handling here mirrors the REDIRECT_URL branch.
      Map<String, String> map = UriUtil.getQueryParameterWithFragment(url);

      if (map.size() == 0) {
        removeAuthCookies();
        view.loadUrl(this.manager.getOAuthAuthorizeURL());
        return true;
      }

      if (LogUtil.getLogLevel() == Log.DEBUG) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
          LogUtil.d(TAG, "key:" + entry.getKey());
        }
      }

      if (map.get("error") != null) {
        String errorCode = map.get("error");
        String errorDesctiption =
            map.get("error_description");
        LogUtil.d(TAG, "error=" + errorCode + ",error_description=" + errorDesctiption);

        failure(
            new PermanentUnauthorizedException(errorCode, errorDesctiption));
        result = false;
        // エラーの場合は以降の処理は実行しない
        return result;
      }

      // アクセストークンの取得
      String accessToken = map.get("access_token");

      // If an access_token or a code is present, the spinner is shown and true lets the page keep
      // loading. With neither, the flow succeeds at once and the URL is consumed. Example:
      // ?code=abc returns true with the spinner, while ?state=x calls success() and returns false.
      if (accessToken != null && accessToken.length() > 0) {
        showLoading("読み込み中...");
        result = true;
      } else {
        // コードを取得する
        String code = map.get("code");
        if (code != null && code.length() > 0) {
          showLoading("読み込み中...");
          result = true;
        } else {
          success();
          result = false;
        }
      }

    } else {
      // OAuthのログイン画面からの遷移だったらスピナーを表示する
      if (this.beforeUrl.equals(SolvoriaConst.OAUTH_SERVER_URL + "authorize/login") || this.beforeUrl.equals(SolvoriaConst.DAUTH_SERVER_URL + "authorize/login")) {
        // The spinner is shown only when the previous page was the login page of either auth
        // server. beforeUrl is set in onPageStarted, and only for URLs that this method let load.
        showLoading("読み込み中...");
      }
    }

    return result;
  }

  /**
   * 成功処理.
   */
  protected void success() {
    // success and failure share isCallListener, so whichever runs first wins and later calls do
    // nothing. The request info is taken out of the holder with getAndRemove, so it is re-sent at
    // most once. The login-cancel flag is cleared so that a later failure can report again.
    LogUtil.d(TAG, "success isCallListener: " + isCallListener);
    if (!isCallListener) {
      isCallListener = true;
      // Cookieの同期処理
      CookieUtil.sync(context);

      // リクエストIDを使ってリクエスト情報を取ってくる
      SolvoriaRequestInfo requestInfo = SolvoriaRequestInfoHolder
          .getInstance().getAndRemove(requestID);

      // ログインキャンセルフラグをリセット
      manager.setLoginCancel(false);

      // トラッキング
      if (!visible) {
        // The tracking event name depends on the mode: refresh for invisible dialogs, login for
        // visible ones.
        TrackingUtil.sendTrack(manager, context, "kpi-action", "app-refresh_completed_success", SessionIdUtil.getId(context));
      } else {
        TrackingUtil.sendTrack(manager, context, "kpi-action", "app-login_completed_success", SessionIdUtil.getId(context));
      }

      // When the app using the SDK is not the official app, a status event also records whether
      // the official app is installed.
      if (!((SolvoriaManagerImpl) manager).isOfficialApp()) {
        if (((SolvoriaManagerImpl) manager).validateOfficialApp()) {
          TrackingUtil.sendTrack(manager, context, "kpi-status", "app-sso-melvoza_app_installed", SessionIdUtil.getId(context));
        } else {
          TrackingUtil.sendTrack(manager, context, "kpi-status", "app-sso-melvoza_app_not_installed", SessionIdUtil.getId(context));
        }
      }

      // 認証ダイアログをクローズ
      try {
        // isCallListener is already set, so if dismissing detaches the window, the failure raised
        // in onDetachedFromWindow returns at once. Errors from dismiss are logged and ignored so
        // the listener is still notified.
        this.dismiss();
      } catch (Exception e) {
        LogUtil.d(TAG, "dismiss() failure", e);
      }

      // With no parked request, the listener is told of success with a null result. Otherwise the
      // original request is handed back to its own manager to be sent again.
      if (requestInfo == null) {
        LogUtil.d(TAG, "認証画面から戻ってきましたが、リクエスト情報が取得できませんでした");
        manager.callListenerOnSuccess(listener, null);
      } else {
        // リクエストマネージャーへrequest投げ直す
        requestInfo.manager.sendRequest(requestInfo);
      }
    }
  }

  /**
   * 失敗処理.
   *
   * @param e 例外
   */
  protected void failure(Throwable e) {
    // Two guards apply here. isCallListener stops a second outcome from this dialog. The manager's
    // login-cancel flag stops a second failure callback after one has been delivered, until
    // onCreate or success clears it. When the manager flag is already set, the dialog is still
    // dismissed and tracked, but no listener is called.
    LogUtil.d(TAG, "failure isCallListener: " + isCallListener);
    if (!isCallListener) {
      isCallListener = true;
      // Cookieの同期処理
      CookieUtil.sync(context);

      // トラッキング
      if (!visible) {
        TrackingUtil.sendTrack(manager, context, "kpi-action", "app-refresh_completed_failure", SessionIdUtil.getId(context));
      } else {
        TrackingUtil.sendTrack(manager, context, "kpi-action", "app-login_completed_failure", SessionIdUtil.getId(context));
      }

      if (!((SolvoriaManagerImpl) manager).isOfficialApp()) {
        if (((SolvoriaManagerImpl) manager).validateOfficialApp()) {
          TrackingUtil.sendTrack(manager, context, "kpi-status", "app-sso-melvoza_app_installed", SessionIdUtil.getId(context));
        } else {
          TrackingUtil.sendTrack(manager, context, "kpi-status", "app-sso-melvoza_app_not_installed", SessionIdUtil.getId(context));
        }
      }

      // 認証ダイアログをクローズ
      try {
        this.dismiss();
      } catch (Exception e2) {
        LogUtil.d(TAG, "dismiss() failure", e2);
      }

      LogUtil.d(TAG, "failure isLoginCancel: " + manager.isLoginCancel());
      // 二重コールバック禁止
      if (!manager.isLoginCancel()) {
        manager.setLoginCancel(true);

        // リクエストIDを使ってリクエスト情報を取ってくる
        SolvoriaRequestInfo requestInfo = SolvoriaRequestInfoHolder
            .getInstance().getAndRemove(requestID);

        // Null becomes a plain UnauthorizedException, and the five listed types pass through
        // unchanged. Anything else is wrapped as the cause of
        // UnauthorizedException("unauthorized"). For example, a RuntimeException thrown in urlHook
        // reaches the listener wrapped in this way.
        if (requestInfo == null) {
          if (e == null) {
            manager.callListenerOnFailure(listener, new UnauthorizedException(
                "unauthorized"));
          } else if (e instanceof NetworkErrorException) {
            manager.callListenerOnFailure(listener, e);
          } else if (e instanceof OperationTimeoutException) {
            manager.callListenerOnFailure(listener, e);
          } else if (e instanceof AuthorizedCancelByUserException) {
            manager.callListenerOnFailure(listener, e);
          } else if (e instanceof PermanentUnauthorizedException) {
            manager.callListenerOnFailure(listener, e);
          } else if (e instanceof MaintenanceException) {
            manager.callListenerOnFailure(listener, e);
          } else {
            manager.callListenerOnFailure(listener, new UnauthorizedException(
                "unauthorized", e));
          }

        } else {
          // This is the same mapping, but the listener of the parked request receives it instead
          // of this dialog's listener.
          if (e == null) {
            manager.callListenerOnFailure(requestInfo.listener,
                new UnauthorizedException("unauthorized"));
          } else if (e instanceof NetworkErrorException) {
            manager.callListenerOnFailure(requestInfo.listener, e);
          } else if (e instanceof OperationTimeoutException) {
            manager.callListenerOnFailure(requestInfo.listener, e);
          } else if (e instanceof AuthorizedCancelByUserException) {
            manager.callListenerOnFailure(requestInfo.listener, e);
          } else if (e instanceof PermanentUnauthorizedException) {
            manager.callListenerOnFailure(requestInfo.listener, e);
          } else if (e instanceof MaintenanceException) {
            manager.callListenerOnFailure(requestInfo.listener, e);
          } else {
            manager.callListenerOnFailure(requestInfo.listener,
                new UnauthorizedException("unauthorized", e));
          }

        }
      }
    }
  }


  /**
   * トークンのURL読み込み.
   *
   * @param view 対象のWebView
   * @param logout 状態強制フラグ（true => OAuthにおけるtypeを指定しない、false => OAuthにおけるtypeをssoにする）
   */
  private void loadSsoOAuthURL(WebView view, boolean logout) {
    // With logout false, the URL carries type=sso and logout=false. With logout true, the map
    // stays empty and the plain authorize URL is loaded. The URL is built twice, once for the log
    // and once for loadUrl.
    Map<String, String> oAuthUrlParam = new HashMap<String, String>();
    if (logout == false) {
      // パラメータを追加
      oAuthUrlParam.put("type", "sso");
      oAuthUrlParam.put("logout", "false");
    }
    LogUtil.d(TAG, "loadSsoOAuthURL:" + this.manager.getOAuthAuthorizeURL(oAuthUrlParam, false));
    view.loadUrl(this.manager.getOAuthAuthorizeURL(oAuthUrlParam, false));
  }

  /**
   * authorize用のcookieをクリア.
   */
  private void removeAuthCookies() {

    // Cookies are logged before and after clearing, at debug level only.
    authCookieDubug();

    CookieUtil.removeCookies(
        this.getContext(),
        new String[]{
            SolvoriaConst.OAUTH_SERVER_DOMAIN,
            "http://" + SolvoriaConst.OAUTH_SERVER_DOMAIN,
            "https://" + SolvoriaConst.OAUTH_SERVER_DOMAIN,
            SolvoriaConst.DAUTH_SERVER_DOMAIN,
            "http://" + SolvoriaConst.DAUTH_SERVER_DOMAIN,
            "https://" + SolvoriaConst.DAUTH_SERVER_DOMAIN,
            SolvoriaConst.USER_MELVOZA_DOMAIN,
            "http://" + SolvoriaConst.USER_MELVOZA_DOMAIN,
            "https://" + SolvoriaConst.USER_MELVOZA_DOMAIN
        }
    );

    clearCookieTicket();

    authCookieDubug();
  }


  /**
   * チケットCookieの削除.
   */
  private void clearCookieTicket() {
    // The ticket cookie and two other named cookies are overwritten with empty values rather than
    // deleted. CookieSyncManager.createInstance must run before getInstance, which otherwise
    // throws. Any exception in this block is dropped.
    try {
      CookieSyncManager
          .createInstance(getContext());
      CookieManager cookieManager = CookieManager.getInstance();
      CookieSyncManager cookieSyncManager = CookieSyncManager
          .getInstance();
      cookieManager.setCookie(SolvoriaConst.OAUTH_SERVER_URL,
          SolvoriaConst.TICKET_COOKIE_NAME + "=;");
      cookieManager.setCookie(SolvoriaConst.DAUTH_SERVER_URL,
          SolvoriaConst.TICKET_COOKIE_NAME + "=;Domain=" + SolvoriaConst.USER_MELVOZA_DOMAIN + ";Path=/");
      cookieManager.setCookie(SolvoriaConst.MELVOZA_DOMAIN, "_login_sig=;Domain=" +
          SolvoriaConst.MELVOZA_DOMAIN + ";");
      cookieManager.setCookie(SolvoriaConst.MELVOZA_DOMAIN, "N=;Domain=" +
          SolvoriaConst.MELVOZA_DOMAIN + ";");
      cookieSyncManager.sync();
      // This blocks the calling thread for 100 ms between sync and startSync.
      SystemClock.sleep(100);
      cookieSyncManager.startSync();
    } catch (Exception e) {
    }
  }


  /**
   * Cookie内容を表示.
   */
  private void authCookieDubug() {
    // This runs only at DEBUG level, reading the cookies stored for four hosts. createInstance is
    // called first, as in clearCookieTicket.
    if (LogUtil.getLogLevel() == Log.DEBUG) {
      CookieSyncManager.createInstance(getContext());
      CookieManager cookieManager = CookieManager.getInstance();

      LogUtil.d(TAG, "cookie(oauth url:.melvoza.jp)" + cookieManager.getCookie(".melvoza.jp"));
      LogUtil.d(TAG, "cookie(oauth url:" + SolvoriaConst.OAUTH_SERVER_DOMAIN + ")" + cookieManager.getCookie(SolvoriaConst.OAUTH_SERVER_DOMAIN));
      LogUtil.d(TAG, "cookie(dauth url:" + SolvoriaConst.DAUTH_SERVER_DOMAIN + ")" + cookieManager.getCookie(SolvoriaConst.DAUTH_SERVER_DOMAIN));
      LogUtil.d(TAG, "cookie(dauth url:" + SolvoriaConst.USER_MELVOZA_DOMAIN + ")" + cookieManager.getCookie(SolvoriaConst.USER_MELVOZA_DOMAIN));
    }
  }

  /**
   * SSOの場合、サーバーにチケット情報を保存する.
   */
  private void saveSsoTicket() {
    // The official app always saves the ticket remotely. Other apps save it only when SSO_ENABLE
    // is on and ssoFlg is true; the client sets ssoFlg to true on sso/login and to false on
    // sso/change/user.
    if (((SolvoriaManagerImpl) manager).isOfficialApp()) {
      // リモートに保存
      ((SolvoriaManagerImpl) manager).saveRemoteSsoTicket();
    } else {
      if (SolvoriaConst.SSO_ENABLE && ssoFlg) {
        // リモートに保存
        ((SolvoriaManagerImpl) manager).saveRemoteSsoTicket();
      }
    }
  }

  /**
   * bootstrapを自動実行する.
   */
  private void executeBootStrap() {
    // 初期全体処理を行う
    if (SolvoriaConst.BOOTSTRAP_AUTO_EXECUTE) {
      // ステータスチェックする
      final SolvoriaBootstrapClient bootStrapClient
          = new SolvoriaBootstrapClient(manager);
      // The bootstrap ends in exactly one success or failure call. getStatus true leads to
      // associate, whose result decides the outcome. getStatus false goes straight to success, and
      // an error from either call goes to failure. With BOOTSTRAP_AUTO_EXECUTE off, success is
      // called directly.
      bootStrapClient.getStatus(
          SolvoriaApiSetting.getDefault(),
          new SolvoriaRequestListener<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
              if (result) {
                // 初期全体処理
                bootStrapClient.associate(true,
                    SolvoriaApiSetting.getDefault(),
                    new SolvoriaRequestListener<Void>() {
                      @Override
                      public void onSuccess(Void result) {
                        success();
                      }

                      @Override
                      public void onFailure(Throwable exception) {
                        failure(exception);
                      }
                    });
              } else {
                success();
              }
            }

            @Override
            public void onFailure(Throwable exception) {
              failure(exception);
            }
          });
    } else {
      success();
    }
  }

  /**
   * The routing is repeated in onPageStarted because shouldOverrideUrlLoading is not invoked for
   * loads started with loadUrl, such as the initial URL and the reloads issued here.
   */
  private final class CustomWebviewClient extends WebViewClient {

    /**
     * A load error or a consumed URL sets this flag. Nothing here sets it back, so from then on
     * onPageFinished only hides the spinner.
     */
    protected boolean stopFlg = false;

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {

      // A true result tells the WebView not to load url; a false result lets it load.
      boolean result = true;

      LogUtil.d(TAG, "shouldOverrideUrlLoading: " + url);

      authCookieDubug();


      // Any URL not starting with "http" is handed to an ACTION_VIEW intent and never loaded in
      // the WebView. If no app can handle it, this is only logged.
      if (!url.startsWith("http") && !url.startsWith("https")) {
        // The part before "@" is split on "-"; when it has exactly two pieces, the second is
        // replaced by the fixed value. "-", APPLICATION_SCHEME and the rest from "@" on are then
        // appended. Example: "mailto:registsp-77@h" becomes "mailto:registsp-3419-" + scheme +
        // "@h".
        if (url.startsWith("mailto:registsp-")) {
          String sendId = url.substring(0, url.indexOf("@"));
          String[] sendArr = sendId.split("-");
          if (sendArr.length == 2) {
            sendArr[1] = "3419";
            sendId = sendArr[0] + "-" + sendArr[1];
          }
          String domain = url.substring(url.indexOf("@"), url.length());
          url = sendId + "-" + SolvoriaConst.APPLICATION_SCHEME + domain;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
          context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
          LogUtil.d(TAG, "no activity for URL: " + url);
        }
        result = true;
      } else {
        // アメーバ新規登録URLの場合、URLにを差し替えて開く
        if (url.startsWith(SolvoriaConst.MELVOZA_REGIST_URL)) {
          // A URL under the registration prefix that differs from this exact form is replaced by
          // it. The equality check stops the fixed URL from being reloaded again when it comes
          // back. Processing then continues into the checks below.
          String registUrl = SolvoriaConst.MELVOZA_REGIST_URL + "?frmid=3419" +
              "&ex2=" + SolvoriaConst.APPLICATION_SCHEME;
          if (!url.equals(registUrl)) {
            view.loadUrl(registUrl);
          }
        }

        // SSO関連のURLの処理
        if (url.startsWith(SolvoriaConst.OAUTH_SERVER_URL + "sso/download") ||
            url.startsWith(SolvoriaConst.DAUTH_SERVER_URL + "sso/download")) {

          // トラッキングログ
          TrackingUtil.sendTrack(manager, context, "kpi-tap", "app-sso-melvoza_app_download", SessionIdUtil.getId(context));

          // マーケットのダウンロードを開く
          IntentUtil.sendIntentToBrowser(context, "market://details?id=jp.melvoza");

          // The download path is tracked, the store page is opened outside the WebView and the URL
          // is not loaded.
          result = true;
        } else if (url.startsWith(SolvoriaConst.OAUTH_SERVER_URL + "sso/change/user") ||
            url.startsWith(SolvoriaConst.DAUTH_SERVER_URL + "sso/change/user")) {
          // トラッキングログ
          TrackingUtil.sendTrack(manager, context, "kpi-tap", "app-sso-direct_login", SessionIdUtil.getId(context));

          // アメーバログイン
          // Cookie操作
          removeAuthCookies();

          // SSOフラグを変更
          ssoFlg = false;

          // loadURL
          loadSsoOAuthURL(view, true);
          // Switching to direct login clears the auth cookies, drops SSO and reloads the authorize
          // page without the sso parameters.
          result = true;
        } else if (url.startsWith(SolvoriaConst.OAUTH_SERVER_URL + "sso/login") ||
            url.startsWith(SolvoriaConst.DAUTH_SERVER_URL + "sso/login")) {

          // SSOフラグを変更
          ssoFlg = true;

          // トラッキングログ
          TrackingUtil.sendTrack(manager, context, "kpi-tap", "app-sso-get_started", SessionIdUtil.getId(context));

          // リモートサーバから取得する
          ((SolvoriaManagerImpl) manager).getRemoteSsoTicket(new SolvoriaRequestListener<String>() {

            // The authorize page is always reloaded with type=sso. The ticket is stored on the
            // manager only if a non-empty one came back.
            @Override
            public void onSuccess(String cookieTicket) {

              LogUtil.d(TAG, "チケット取得完了");
              if (cookieTicket == null || cookieTicket.length() == 0) {
                LogUtil.d(TAG, "チケットなし");
              } else {
                // cookieにチケットを保存しておく
                manager.setCookieTicket(cookieTicket);
              }

              loadSsoOAuthURL(view, false);
            }


            @Override
            public void onFailure(Throwable e) {
              LogUtil.d(TAG, "公式アプリからチケットを取得する処理でエラーが発生しました。", e);
              // A failed ticket fetch shows an alert or a toast, but reports no failure, so the
              // dialog stays open on the current page.
              if (e instanceof SecurityException) {
                DialogUtil.showInvalidAppAlertDialog(context, true);
              } else {
                Toast.makeText(context, "かんたんログインができませんでした。" + System.getProperty("line.separator") + "ネットワークを確認するか、しばらくしてから再試行してください。", Toast.LENGTH_LONG).show();
              }
            }
          });

          // The sso/login URL itself is never loaded; the callback above decides the next page.
          result = true;
        } else {

          // A false result from urlHook means the URL was consumed, so the refresh timeout is
          // cancelled and loading is blocked. A true result shows the spinner and lets the WebView
          // load.
          boolean hookFlg = urlHook(view, url);

          if (!hookFlg) {
            LogUtil.d(TAG, "should urlhook:" + url);
            if (!visible) {
              // トークンリフレッシュ
              handler.removeMessages(0);
            }
            result = true;
          } else {
            // リダイレクト以外のロード
            showLoading("読み込み中...");
            result = false;
          }
        }
      }

      return result;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      // cancel stops the load, so a page with a certificate error is never shown. This method
      // itself reports no failure.
      handler.cancel();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
      // The error ends the flow. stopFlg silences onPageFinished, the refresh timeout is
      // cancelled, and the error code, description and URL reach the listener inside a
      // NetworkErrorException.
      super.onReceivedError(view, errorCode, description, failingUrl);

      LogUtil.d(TAG, "ReceivedError errorCode: " + errorCode + " description:" + description + " :" + failingUrl);
      this.stopFlg = true;

      if (!visible) {
        // トークンリフレッシュ
        handler.removeMessages(0);
      }

      // ページの読み込みを止める
      stopWebView(view);

      // ネットワークエラー
      NetworkError err = new NetworkError(errorCode, description,
          failingUrl);

      failure(new NetworkErrorException(err));
    }

    @Override
    public void onPageStarted(final WebView view, String url, Bitmap favicon) {
      // resumeWebView runs before the routing below, which may call stopWebView for this same
      // load.
      super.onPageStarted(view, url, favicon);

      // ページの読み込みを再開
      resumeWebView(view);

      LogUtil.d(TAG, "page start URL: " + url);

      authCookieDubug();

      if (!visible) {
        // The timeout starts only when the started URL equals the dialog's inherited url, so
        // redirects to other pages do not restart it. Each new start of that URL posts another
        // delayed message.
        if (url.equals(SolvoriaOAuthDialog.this.url)) {
          // トークンリフレッシュ開始
          // タイムアウト時は失敗処理
          handler.sendEmptyMessageDelayed(0,
              SolvoriaConst.REFRESH_TIMEOUT);
        }
      }

      // 自作URLスキームの場合
      if (!url.startsWith("http") && !url.startsWith("https")) {
        // The rewrite and hand-off are the same as in shouldOverrideUrlLoading. Here the load has
        // already begun, so stopWebView halts it.
        if (url.startsWith("mailto:registsp-")) {
          String sendId = url.substring(0, url.indexOf("@"));
          String[] sendArr = sendId.split("-");
          if (sendArr.length == 2) {
            sendArr[1] = "3419";
            sendId = sendArr[0] + "-" + sendArr[1];
          }
          String domain = url.substring(url.indexOf("@"), url.length());
          url = sendId + "-" + SolvoriaConst.APPLICATION_SCHEME + domain;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
          context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
          LogUtil.d(TAG, "no activity for URL: " + url);
        }
        // ページの読み込みを止める
        stopWebView(view);
      } else {

        // アメーバ新規登録URLの場合、URLにを差し替えて開く
        if (url.startsWith(SolvoriaConst.MELVOZA_REGIST_URL)) {
          String registUrl = SolvoriaConst.MELVOZA_REGIST_URL + "?frmid=3419" +
              "&ex2=" + SolvoriaConst.APPLICATION_SCHEME;
          // The load in progress is stopped before the fixed registration URL replaces it.
          if (!url.equals(registUrl)) {
            // ページの読み込みを止める
            stopWebView(view);
            view.loadUrl(registUrl);
          }
        }

        // SSO関連のURLの処理
        if (url.startsWith(SolvoriaConst.OAUTH_SERVER_URL + "sso/download") ||
            url.startsWith(SolvoriaConst.DAUTH_SERVER_URL + "sso/download")) {
          // ページの読み込みを止める
          stopWebView(view);
          // トラッキングログ
          TrackingUtil.sendTrack(manager, context, "kpi-tap", "app-sso-melvoza_app_download", SessionIdUtil.getId(context));
          // マーケットのダウンロードを開く
          IntentUtil.sendIntentToBrowser(context, "market://details?id=jp.melvoza");
        } else if (url.startsWith(SolvoriaConst.OAUTH_SERVER_URL + "sso/change/user")
            || url.startsWith(SolvoriaConst.DAUTH_SERVER_URL + "sso/change/user")) {
          // トラッキングログ
          TrackingUtil.sendTrack(manager, context, "kpi-tap", "app-sso-direct_login", SessionIdUtil.getId(context));

          // アメーバログイン
          // Cookie操作
          removeAuthCookies();

          // SSOフラグを変更
          ssoFlg = false;

          // loadURLのために一旦WebView処理を終了する
          stopWebView(view);

          // loadURL
          loadSsoOAuthURL(view, true);

        } else if (url.startsWith(SolvoriaConst.OAUTH_SERVER_URL + "sso/login")
            || url.startsWith(SolvoriaConst.DAUTH_SERVER_URL + "sso/login")) {

          // SSOフラグを変更
          ssoFlg = true;
          // トラッキングログ
          TrackingUtil.sendTrack(manager, context, "kpi-tap", "app-sso-get_started", SessionIdUtil.getId(context));

          // リモートサーバから取得する
          ((SolvoriaManagerImpl) manager).getRemoteSsoTicket(new SolvoriaRequestListener<String>() {

            // The sso/login load that is still running is stopped before the SSO authorize URL is
            // loaded.
            @Override
            public void onSuccess(String cookieTicket) {

              LogUtil.d(TAG, "チケット取得完了");
              if (cookieTicket == null || cookieTicket.length() == 0) {
                LogUtil.d(TAG, "チケットなし");
              } else {
                // cookieにチケットを保存しておく
                manager.setCookieTicket(cookieTicket);
              }

              // loadURLのために一旦WebView処理を終了する
              stopWebView(view);

              loadSsoOAuthURL(view, false);
            }


            @Override
            public void onFailure(Throwable e) {
              // As in shouldOverrideUrlLoading, no failure is reported; only the sso/login load is
              // stopped.
              LogUtil.d(TAG, "公式アプリからチケットを取得する処理でエラーが発生しました。", e);
              if (e instanceof SecurityException) {
                DialogUtil.showInvalidAppAlertDialog(context, true);
              } else {
                Toast.makeText(context, "かんたんログインができませんでした。" + System.getProperty("line.separator") + "ネットワークを確認するか、しばらくしてから再試行してください。", Toast.LENGTH_LONG).show();
              }
              // ページの読み込みを止める
              stopWebView(view);
            }
          });

        } else {

          // A false result stops the page and silences onPageFinished. A true result records url
          // in beforeUrl, the value that urlHook compares against the login pages in its last
          // branch.
          boolean hookFlg = urlHook(view, url);

          if (!hookFlg) {
            this.stopFlg = true;
            if (!visible) {
              // トークンリフレッシュ
              handler.removeMessages(0);
            }
            // ページの読み込みを止める
            stopWebView(view);
          } else {
            beforeUrl = url;
          }
        }

      }

    }

    @Override
    public void onPageFinished(WebView view, String url) {
      // hideLoading runs before the stopFlg check, so a spinner from showLoading always ends once
      // the page finishes.
      LogUtil.d(TAG, "onPageFinished URL=" + url);

      // ローディング停止
      hideLoading();

      if (this.stopFlg) {
        LogUtil.d(TAG, "停止フラグが立っているのでWebViewの読み込み停止");
        return;
      } else {
        super.onPageFinished(view, url);

        if (!visible) {
          // In invisible mode, authorize and frontend pages get a script that passes the
          // maintenance element's innerHTML to maintenanceCheck through the bridge registered in
          // onCreate.
          if (url.startsWith(SolvoriaConst.AUTHORIZE_URL) || url.startsWith(SolvoriaConst.FRONTEND_SERVER_URL)) {
            // 帰ってきたページでメンテナンスチェック
            view.loadUrl("javascript:window.solvoriaDialog.maintenanceCheck(document.getElementById('maintenance_for_nativesdk').innerHTML);");
          }
        }

        // CookieのSync
        CookieSyncManager.getInstance().sync();
      }

    }

  }


}
