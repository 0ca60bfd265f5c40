/*
 * Runs the game as a web page in a WebView and routes special links to native features: coin
 * purchase, SDK login, guest play, app commands and the external browser. onCreate prepares
 * billing, background music, push notifications, the WebView and the side bar, then picks the
 * first page and starts an update check. GameWebViewClient drives the page-level work: it enables
 * navigation buttons, slides pages on back/forward, sends conversions, plays each page's music and
 * calls the empty subclass hooks. Background music goes through a bound BgmPlayerService whose
 * reference stays null until the binding connects. The helpers rely on the layout IDs, so
 * subclasses call them from setButton, which runs after the views are found.
 */
package jp.melvoza.game.common.foundation.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.util.StringUtil;
import com.solvoria.android.sdk.graph.dto.User;
import com.solvoria.android.sdk.purchase.IABilling;
import com.solvoria.android.sdk.purchase.util.IabHelper;
import com.solvoria.android.sdk.purchase.util.IabResult;
import com.solvoria.android.sdk.purchase.util.Inventory;
import com.solvoria.android.sdk.purchase.util.Purchase;
import com.solvoria.android.sdk.purchase.util.SkuDetails;

import jp.co.cyberagent.agp.AGPManager;
import jp.co.cyberagent.agp.AsyncCallback;
import jp.co.cyberagent.camp.tracking.CampCvTracking;
import jp.melvoza.game.common.foundation.R;
import jp.melvoza.game.common.foundation.animation.FullScreenAnimationListener;
import jp.melvoza.game.common.foundation.animation.WebViewAnimation;
import jp.melvoza.game.common.foundation.api.gamecommonapi.GameCommonApi;
import jp.melvoza.game.common.foundation.api.gamecommonapi.bean.GetSessionApiResult;
import jp.melvoza.game.common.foundation.api.nativeapi.NativeApi;
import jp.melvoza.game.common.foundation.api.nativeapi.bean.CheckUpdateResult;
import jp.melvoza.game.common.foundation.data.MelvozaUserData;
import jp.melvoza.game.common.foundation.gcm.GCMIntentService;
import jp.melvoza.game.common.foundation.gpnoti.GpNotiApi;
import jp.melvoza.game.common.foundation.localNotification.LocalNotificationManager;
import jp.melvoza.game.common.foundation.manager.BgmJsonManager;
import jp.melvoza.game.common.foundation.manager.BgmVolumeManager;
import jp.melvoza.game.common.foundation.manager.ReviewDialogManager;
import jp.melvoza.game.common.foundation.manager.SoundEffectManager;
import jp.melvoza.game.common.foundation.receiver.FrmIdReceiver;
import jp.melvoza.game.common.foundation.service.BgmPlayerService;
import jp.melvoza.game.common.foundation.setting.GamePlatformSetting;
import jp.melvoza.game.common.foundation.setting.GameSetting;
import jp.melvoza.game.common.foundation.util.CookieUtil;
import jp.melvoza.game.common.foundation.util.LogUtil;
import jp.melvoza.game.common.foundation.util.SoundEnableUtil;
import jp.melvoza.game.common.foundation.util.Util;
import jp.melvoza.game.common.foundation.widget.DetectableKeyboardLinearLayout;
import jp.melvoza.game.common.foundation.widget.SideBarCellView;
import jp.melvoza.game.common.foundation.widget.SideBarView;
import jp.melvoza.game.common.guestplay.GuestPlay;
import jp.melvoza.game.common.guestplay.GuestPlayInterface;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * ゲーム画面(WebView)のActivityです。<br>
 * ヘッダー・フッターのボタンやページごとの処理はサブクラスのフックで追加します。
 */
public class MainActivity extends BaseActivity {
	/** ゲームを表示するWebView */
	protected WebView webView;
	/** 戻るボタンが押された */
	protected boolean pushBack = false;
	/** 進むボタンが押された */
	protected boolean pushFoward = false;
	/** サイドバーが開いているか */
	protected boolean isOpenSideBar = false;
	/** フッターリンクのレイアウト */
	protected ViewGroup layoutFooter;
	/** サイドバーの開閉時間 */
	private static final int SIDEBAR_ANIMATION_MILLIS = 300;
	/** サイドバー */
	private SideBarView sideBarView;
	/** bgm.json */
	private BgmJsonManager bgmJsonManager;
	/** 効果音 */
	private SoundEffectManager soundEffectManager;
	/** BGM再生サービス */
	private BgmPlayerService bgmService;
	/**
	 * Binding is asynchronous, so bgmService can still be null during the first onResume. Every
	 * use of it checks for null first.
	 */
	private final ServiceConnection bgmConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			if (binder != null) {
				bgmService = ((BgmPlayerService.LocalBinder) binder).getService();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			bgmService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences file and key names are kept exactly as written so that the same flag is
		// found wherever it is read.
		LogUtil.d("Foundation@ debug MainActivity onCreate() START");
		// 起動済みを記録（次回起動からスプラッシュがオープニングを流す）
		getSharedPreferences("Firest Boot", Activity.MODE_PRIVATE).edit().putBoolean("isFirstBoot", false).commit();

		// 課金の準備
		IABilling.create(this);

		// BGMの準備
		bgmJsonManager = new BgmJsonManager(this);
		// The saved volume from bgm.json is applied before the service is bound, so playback can
		// start at that level.
		BgmVolumeManager.getInstance().initialize(this, bgmJsonManager.getVolume());
		// BIND_AUTO_CREATE starts the service if it is not running. onDestroy both unbinds and
		// stops it.
		bindService(new Intent(this, BgmPlayerService.class), bgmConnection, BIND_AUTO_CREATE);

		// The layout must be set before any findViewById below. Otherwise every lookup returns
		// null.
		setContentView(R.layout.activity_main);
		layoutFooter = (ViewGroup) findViewById(R.id.layoutFooterLink);
		webView = (WebView) findViewById(R.id.webView1);
		// スプラッシュを経ずに復元された画面では、プッシュ通知(GpNoti)をここで初期化する
		if (!GpNotiApi.getInstance().isInitialized()) {
			// This has to run before initWebView, which passes the user agent to GpNotiApi.
			GpNotiApi.getInstance().initialize(getApplicationContext());
		}
		// initWebView must finish before any loadUrl so that the first page already gets the
		// extended user agent and the game client.
		initWebView();
		// initSideBar starts a login check whose success path writes into sideBarView, so the side
		// bar is set up here first.
		initSideBar();
		// キーボード表示中はフッターを隠す
		((DetectableKeyboardLinearLayout) findViewById(R.id.mainlayout)).setListener(new DetectableKeyboardLinearLayout.OnKeyboardShownListener() {
			@Override
			public void onKeyboardShown() {
				layoutFooter.setVisibility(View.GONE);
			}

			@Override
			public void onKeyboardHidden() {
				// A footer whose buttons were all removed by setFooterLinkButtonListener stays
				// hidden.
				if (layoutFooter.getChildCount() != 0) {
					layoutFooter.setVisibility(View.VISIBLE);
				}
			}
		});

		//【サブクラスで追加】ボタンの設定
		setButton();

		// プッシュ通知のURLがあればそのページ、ゲストプレイ中ならゲストのページ、なければホーム(インストール元のfrmId付き)を表示
		CookieSyncManager.createInstance(this);
		// A push notification URL takes priority over guest play and the home page.
		String url = GCMIntentService.getUrlExtra(getIntent());
		if (StringUtil.isNotBlank(url)) {
			webView.loadUrl(url);
		} else if (GameSetting.USE_GUEST_PLAY && !GuestPlay.isFinished(this)) {
			startGuestPlay();
		} else {
			url = GameSetting.URL_HOME;
			// With frmId "abc", URL_HOME gains the parameter PARAM_NAME_FRM_ID with value "abc"
			// through Util.addParamToUrl. With an empty frmId, URL_HOME loads unchanged.
			String frmId = FrmIdReceiver.getFrmId(this);
			if (!TextUtils.isEmpty(frmId)) {
				url = Util.addParamToUrl(url, GamePlatformSetting.PARAM_NAME_FRM_ID, frmId);
			}
			webView.loadUrl(url);
		}

		// レビューのお願いとアップデートチェック
		ReviewDialogManager.checkBoot(this);
		// Runs last, so the page is already loading while the version check goes over the network.
		checkUpdate();
	}

	/**
	 * ゲストプレイを始めます(ゲストIDがあれば確認、なければ登録して、ゲストのページを表示)
	 */
	protected void startGuestPlay() {
		// On success the guest cookie is set before the guest URL loads, so the first request
		// already carries it. On failure the home page loads instead.
		GuestPlayInterface callback = new GuestPlayInterface() {
			@Override
			public void onSuccess() {
				GuestPlay.setGuestCookie(MainActivity.this);
				webView.loadUrl(GuestPlay.getGuestPlayUrl());
			}

			@Override
			public void onFailure(int statusCode) {
				LogUtil.d("Foundation@ debug MainActivity startGuestPlay() onFailure " + statusCode);
				Toast.makeText(MainActivity.this, R.string.guestPlayError, Toast.LENGTH_LONG).show();
				webView.loadUrl(GameSetting.URL_HOME);
			}
		};
		// An active guest ID is logged in again. Without one, a new guest is registered first.
		if (GuestPlay.hasActiveGuestId(this)) {
			GuestPlay.loginGuest(this, callback);
		} else {
			GuestPlay.registerGuest(this, callback);
		}
	}

	/**
	 * アップデートチェック(強制アップデートはストアへ、任意アップデートは選択)
	 */
	private void checkUpdate() {
		new AsyncTask<Void, Void, CheckUpdateResult>() {
			@Override
			protected CheckUpdateResult doInBackground(Void... params) {
				// If the package lookup fails, the empty version string is still sent to the
				// server.
				String version = "";
				try {
					version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					LogUtil.e("Foundation@ debug MainActivity checkUpdate()", e);
				}
				return NativeApi.checkUpdate(getPackageName(), version, MainActivity.this);
			}

			@Override
			protected void onPostExecute(final CheckUpdateResult result) {
				// The activity may have closed while the request ran, and a dialog must not be
				// shown on a finishing activity.
				if (isFinishing()) {
					return;
				}
				if (result == null) {
					Toast.makeText(MainActivity.this, R.string.messageFailedCheckVersion, Toast.LENGTH_LONG).show();
					return;
				}
				// Both update dialogs share this listener, which opens the store URL from the
				// result.
				DialogInterface.OnClickListener update = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.getUpdateUrl())));
					}
				};
				if (result.isForceUpdate()) {
					// The positive listener is null here and replaced after show(), because
					// getButton returns the button only once the dialog is shown.
					// setCancelable(false) also stops the back key from closing it.
					AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
							.setTitle(R.string.alertDialogFourceUpdateTitle)
							.setMessage(R.string.alertDialogFourceUpdateMessage)
							.setPositiveButton(R.string.alertDialogFourceUpdateButtonText, null)
							.setCancelable(false)
							.show();
					// ボタンを押してもダイアログは閉じない
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The listener never reads the dialog argument, so null is passed.
							update.onClick(null, DialogInterface.BUTTON_POSITIVE);
						}
					});
				} else if (result.isShowUpdateAlert()) {
					// In the optional dialog, the negative button only closes the dialog and the
					// game continues.
					new AlertDialog.Builder(MainActivity.this)
							.setTitle(R.string.alertDialogOptionUpdateTitle)
							.setMessage(R.string.alertDialogOptionUpdateMessage)
							.setPositiveButton(R.string.alertDialogOptionUpdateButtonTextPositive, update)
							.setNegativeButton(R.string.alertDialogOptionUpdateButtonTextNegative, null)
							.show();
				}
			}
		}.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings menu item shows the rules page inside the game instead of a settings
		// screen.
		if (item.getItemId() == R.id.action_settings) {
			webView.loadUrl(GamePlatformSetting.RULES_URL);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * バックキー: サイドバーが開いていれば閉じ、でなければ終了を確認します
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here. Returning true consumes it, so the back key never
		// steps back through WebView history.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (isOpenSideBar) {
			// An empty URL closes the side bar without loading a page.
			openSideBar(false, "");
		} else {
			new AlertDialog.Builder(this)
					.setTitle(R.string.alertDialogCloseConfirmTitle)
					.setMessage(R.string.alertDialogCloseConfirmMessage)
					.setPositiveButton(R.string.alertDialogCloseConfirmButtonTextPositive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.setNegativeButton(R.string.alertDialogCloseConfirmButtonTextNegative, null)
					.show();
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest intent, not the one that first
		// launched the activity.
		setIntent(intent);
		// SDKのログイン(ブラウザからの戻り)
		Solvoria.onNewIntent(this, intent);
		String url = GCMIntentService.getUrlExtra(intent);
		if (StringUtil.isNotBlank(url)) {
			// A notification tapped while the activity is running loads its page in the current
			// WebView.
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// startBgm replays the current page's track with restart set to true, after returning from
		// the background.
		startBgm();
	}

	@Override
	protected void onPause() {
		super.onPause();
		endBgm();
	}

	@Override
	protected void onDestroy() {
		// Everything is released before super.onDestroy. The service was both bound and started,
		// so it needs both unbindService and stopService to stop.
		AGPManager.getInstance().destroy();
		IABilling.destroy();
		unbindService(bgmConnection);
		stopService(new Intent(this, BgmPlayerService.class));
		if (soundEffectManager != null) {
			soundEffectManager.release();
		}
		super.onDestroy();
	}

	/**
	 * WebViewの設定(ユーザーエージェント、ハードウェアアクセラレーション、クライアント)
	 */
	private void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// The constant is appended to the default agent. The same string goes to GpNotiApi so its
		// requests identify like the WebView.
		String userAgent = settings.getUserAgentString() + " " + GamePlatformSetting.USERAGENT_CONSTANT;
		settings.setUserAgentString(userAgent);
		GpNotiApi.getInstance().setUserAgent(userAgent);

		// 指定端末ではハードウェアアクセラレーションを無効にする
		if (GameSetting.DISABLE_HWA_BUILD_MODEL_LIST.contains(Build.MODEL)) {
			// Listed models draw the WebView in software. All other models keep the default layer
			// type.
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		webView.setWebViewClient(new GameWebViewClient());
	}

	/**
	 * サイドバーの作成(セルのタップでページを表示、影のタップで閉じる)とログインユーザーの表示
	 */
	private void initSideBar() {
		sideBarView = (SideBarView) findViewById(R.id.sideBarView);
		// The coin cell starts a purchase instead of loading a page. The incentive-wall cell loads
		// the URL from GameSetting. Any other cell loads its own URL while the bar closes.
		sideBarView.viewInit(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = ((SideBarCellView) v).getUrl();
				if (SideBarView.COIN_URL.equals(url)) {
					openSideBar(false, "");
					buyCoin();
				} else if (SideBarView.INCENTIVE_WALL_URL.equals(url)) {
					openSideBar(false, GameSetting.INCENTIVE_WALL_URL);
				} else {
					openSideBar(false, url);
				}
			}
		});
		findViewById(R.id.imgShade).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSideBar(false, "");
			}
		});
		// The result is only logged here. A successful login is handled in
		// endCheckLoginSuccessProccess.
		checkLogin(new LoginCheckCallBack() {
			@Override
			public void endCheckLogin(boolean result) {
				LogUtil.d("Foundation@ debug MainActivity checkLogin " + result);
			}
		});
	}

	/**
	 * ゲームのWebViewClient
	 */
	protected class GameWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LogUtil.d("Foundation@ debug MainActivity onPageStarted() url=" + url);
			findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			// restart is false, so a page that maps to the track already playing does not restart
			// it.
			playBgm(url, false);
			// 戻る・進むでの遷移はページをスライドさせる
			if ((pushBack || pushFoward) && view.getWidth() > 0) {
				ImageView clone = (ImageView) findViewById(R.id.webViewCloneImage);
				Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(bitmap));
				clone.setImageBitmap(bitmap);
				new WebViewAnimation((RelativeLayout) findViewById(R.id.contentRelativeLayout), R.id.webView1).startAnimation(
						pushBack ? WebViewAnimation.AnimationType.ANIM_TRANSRATE_BACK : WebViewAnimation.AnimationType.ANIM_TRANSRATE_FOWARD, clone);
			}
			// CAMPのCV計測(CAMP_TRACKING_URLのi番目のページでCAMP_TRACKING_NUMBERSのi番目)
			for (int i = 0; i < GameSetting.CAMP_TRACKING_URL.size() && i < GameSetting.CAMP_TRACKING_NUMBERS.size(); i++) {
				if (url.equals(GameSetting.CAMP_TRACKING_URL.get(i))) {
					CampCvTracking.sendConversion(getApplicationContext(), Integer.parseInt(GameSetting.CAMP_TRACKING_NUMBERS.get(i)));
				}
			}
			// Compared by exact equality, so a URL with extra query parameters does not trigger
			// either hook.
			if (url.equals(GameSetting.BOOT_STRAP_URL)) {
				processInBootStrap();
			} else if (url.equals(GameSetting.TUTORIAL_FINISH_URL)) {
				processInTutorialFinished();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
			// The flags are reset once each page finishes, so only the navigation right after a
			// back or forward press slides.
			pushBack = false;
			pushFoward = false;
			// The back and forward buttons follow the WebView history.
			setButtonEnabled(R.id.imageButton2, view.canGoBack());
			setButtonEnabled(R.id.imageButton3, view.canGoForward());
			// 指定ページではフッターリンクを無効にする
			boolean footerEnabled = !containsAny(url, GameSetting.FOOTER_LINK_DISABLE_LIST)
					&& !containsAny(url, GamePlatformSetting.FOOTER_LINK_DISABLE_LIST);
			for (int i = 0; i < layoutFooter.getChildCount(); i++) {
				setButtonEnabled(layoutFooter.getChildAt(i).getId(), footerEnabled);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The checks run in order and the first match wins. Returning true stops the WebView
			// from loading the URL, and false lets it load normally.
			Uri uri = Uri.parse(url);
			// ゲストプレイの終了
			if (url.startsWith(GuestPlay.getFinishUrl())) {
				GuestPlay.finishGuestPlay(MainActivity.this);
				GuestPlay.deleteAuthCookie();
				view.loadUrl(GameSetting.URL_HOME);
				return true;
			}
			// コイン購入ページは課金
			if ((!TextUtils.isEmpty(GamePlatformSetting.URL_BUY_COIN) && url.startsWith(GamePlatformSetting.URL_BUY_COIN))
					|| (!TextUtils.isEmpty(GamePlatformSetting.DEKA_BUY_COIN_URL) && url.startsWith(GamePlatformSetting.DEKA_BUY_COIN_URL))) {
				buyCoin();
				return true;
			}
			// ログインページはSDKのログイン(ゲストのログインならゲストを本登録に)
			if (url.startsWith(GuestPlay.getLoginUrl()) || url.contains(GameSetting.AUTH_DOMAIN)
					|| containsAny(url, GamePlatformSetting.LOGIN_DOMAIN_LIST)) {
				// convertGuest is true only for the guest login URL. Auth-domain and platform
				// login URLs do a normal login.
				login(url.startsWith(GuestPlay.getLoginUrl()));
				return true;
			}
			// アプリのコマンド
			if (GameSetting.APP_SCHEME.equals(uri.getScheme())) {
				runAppCommand(uri.getHost(), url);
				return true;
			}
			// 他のアプリ、指定ドメインはブラウザ
			if (GamePlatformSetting.URL_SCHEMA_MAP.containsKey(uri.getScheme())
					|| containsAny(url, GameSetting.BROWSER_START_DOMAIN_LIST)
					|| containsAny(url, GamePlatformSetting.BROWSER_START_DOMAIN_LIST)) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(MainActivity.this, R.string.messageFailedStartOtherApp, Toast.LENGTH_LONG).show();
				}
				return true;
			}
			return false;
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			// With no configured user name, the request gets the default WebViewClient handling.
			// Otherwise the stored credentials answer every host and realm.
			if (TextUtils.isEmpty(GameSetting.BASICAUTH_USERNAME)) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			} else {
				handler.proceed(GameSetting.BASICAUTH_USERNAME, GameSetting.BASICAUTH_PASS);
			}
		}
	}

	/**
	 * コインを購入します。購入後にprocessAfterBuyCoin()、購入したアイテムのSkuDetailを取得してprocessAfterGetSkuDetailLogic()
	 */
	protected void buyCoin() {
		// processAfterBuyCoin runs as soon as the purchase succeeds, before the SKU query. The
		// helper is disposed on setup failure and after the query, and a failed query passes null
		// details to the hook.
		IABilling.startPurchase(new Solvoria.Callback<Purchase>() {
			@Override
			public void onSuccess(final Purchase purchase) {
				processAfterBuyCoin();
				final IabHelper helper = new IabHelper(MainActivity.this);
				helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					@Override
					public void onIabSetupFinished(IabResult result) {
						if (result.isFailure()) {
							helper.dispose();
							return;
						}
						helper.queryInventoryAsync(true, Collections.singletonList(purchase.getSku()), new IabHelper.QueryInventoryFinishedListener() {
							@Override
							public void onQueryInventoryFinished(IabResult result, Inventory inv) {
								processAfterGetSkuDetailLogic(result.isSuccess() ? inv.getSkuDetails(purchase.getSku()) : null, purchase);
								helper.dispose();
							}
						});
					}
				});
			}

			@Override
			public void onFailure(SolvoriaException exception) {
				LogUtil.w("Foundation@ debug MainActivity buyCoin() onFailure", exception);
			}
		}, new HashMap<String, String>());
	}

	/**
	 * SDKでログインし、ログインチェックの後にホームを表示します
	 * @param convertGuest ゲストを本登録のユーザーにするか
	 */
	private void login(final boolean convertGuest) {
		// After the SDK login, checkLogin must succeed before anything loads. Conversion then uses
		// the MelvozaUserData.id present at that point.
		Solvoria.oAuth().login(getSupportFragmentManager(), new Solvoria.Callback<Void>() {
			@Override
			public void onSuccess(Void result) {
				checkLogin(new LoginCheckCallBack() {
					@Override
					public void endCheckLogin(boolean result) {
						if (!result) {
							Toast.makeText(MainActivity.this, R.string.messageFailedGetToken, Toast.LENGTH_LONG).show();
						} else if (convertGuest) {
							GuestPlay.convertGuestToRegularUser(MainActivity.this, MelvozaUserData.id, new GuestPlayInterface() {
								@Override
								public void onSuccess() {
									// Guest play ends only after the server accepted the
									// conversion. On failure the guest state stays and a toast is
									// shown.
									GuestPlay.finishGuestPlay(MainActivity.this);
									webView.loadUrl(GameSetting.URL_HOME);
								}

								@Override
								public void onFailure(int statusCode) {
									Toast.makeText(MainActivity.this, R.string.guestPlayError, Toast.LENGTH_LONG).show();
								}
							});
						} else {
							webView.loadUrl(GameSetting.URL_HOME);
						}
					}
				});
			}

			@Override
			public void onFailure(SolvoriaException exception) {
				LogUtil.w("Foundation@ debug MainActivity login() onFailure", exception);
			}
		});
	}

	/**
	 * ログインしたユーザーをサイドバーとプッシュ通知(ユーザーID、タグ)に設定します
	 */
	@Override
	protected void endCheckLoginSuccessProccess(User user) {
		// super runs first, before the user name and ID from MelvozaUserData are put on the side
		// bar cell.
		super.endCheckLoginSuccessProccess(user);
		sideBarView.setUserCellInfo(MelvozaUserData.name, MelvozaUserData.id);
		GpNotiApi gpNoti = GpNotiApi.getInstance();
		// The user ID is set before registDevice, which sends it with the registration.
		gpNoti.setUserId(user.id);
		// ユーザーIDはデバイス登録でGpNotiに送られる
		gpNoti.registDevice();
		gpNoti.setContextForSendEvent(this);
		// The first tags come from the profile fields of the user.
		gpNoti.delaySetFirstTag(user.id, user.birthday, user.gender, user.locale);
	}

	/**
	 * URLにリストのいずれかが含まれるか
	 */
	private static boolean containsAny(String url, List<String> list) {
		// Plain substring test, so an empty list gives false and an empty entry matches every URL.
		for (String item : list) {
			if (url.contains(item)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * アプリスキームのコマンドを実行します<br>
	 * 例: APP_SCHEME://setLocalNotification?messageId=1&amp;message=(URLエンコード)&amp;time=(ミリ秒)&amp;soundId=(raw名)、
	 * APP_SCHEME://cancelLocalNotification?messageId=1、APP_SCHEME://playSe?name=(raw名)
	 */
	private void runAppCommand(String command, String url) {
		LogUtil.d("Foundation@ debug MainActivity runAppCommand() " + url);
		// messageId and time must be numeric, or parseInt/parseLong throws NumberFormatException.
		// An empty soundId becomes null.
		if ("setLocalNotification".equals(command)) {
			String soundId = Util.getParamFromUrl(url, "soundId");
			LocalNotificationManager.setLocalNotification(Integer.parseInt(Util.getParamFromUrl(url, "messageId")),
					Util.getParamFromUrl(url, "message"), Long.parseLong(Util.getParamFromUrl(url, "time")),
					TextUtils.isEmpty(soundId) ? null : soundId, this);
		} else if ("cancelLocalNotification".equals(command)) {
			LocalNotificationManager.cancelLocalNotification(Integer.parseInt(Util.getParamFromUrl(url, "messageId")), this);
		} else if ("playSe".equals(command) && SoundEnableUtil.getSoundEnable(this, SoundEnableUtil.KEY_SE)) {
			// Created lazily on the first sound effect and released in onDestroy.
			if (soundEffectManager == null) {
				soundEffectManager = new SoundEffectManager(this);
			}
			soundEffectManager.playSe(Util.getParamFromUrl(url, "name"));
		}
	}

	/**
	 * ボタンの有効・無効を切り替え、無効時は色を薄くします(changeDisableBtnColor()がtrueの場合)
	 */
	private void setButtonEnabled(int viewId, boolean enabled) {
		View button = findViewById(viewId);
		button.setEnabled(enabled);
		if (changeDisableBtnColor()) {
			// Disabled buttons are drawn at 40% opacity. They return to full opacity when enabled
			// again.
			button.setAlpha(enabled ? 1.0f : 0.4f);
		}
	}

	/**
	 * フッターリンクのImageButtonを文字のボタンに差し替えます
	 * @param viewId ボタンのID
	 * @param stringId 文字列のID
	 * @param drawableId 背景のID
	 */
	protected void changeFooterLinkButtonFromImageButton(int viewId, int stringId, int drawableId) {
		// The new Button takes the same ID, index and layout params, so findViewById,
		// setButtonEnabled and the footer loop in onPageFinished treat it like the old view. Call
		// this before setFooterLinkButtonListener for that ID, or the click listener stays on the
		// removed view.
		View imageButton = findViewById(viewId);
		ViewGroup parent = (ViewGroup) imageButton.getParent();
		int index = parent.indexOfChild(imageButton);
		Button button = new Button(this);
		button.setId(viewId);
		button.setText(stringId);
		button.setTextColor(getResources().getColor(R.color.button_active_text_color));
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		button.setPadding(0, 0, 0, 0);
		button.setBackgroundResource(drawableId);
		button.setLayoutParams(imageButton.getLayoutParams());
		parent.removeViewAt(index);
		parent.addView(button, index);
	}

	/**
	 * フッターリンクのボタンにURLを設定します。URLがない場合はボタンを外します
	 * @param viewId ボタンのID
	 * @param url URL
	 */
	protected void setFooterLinkButtonListener(int viewId, final String url) {
		View button = findViewById(viewId);
		if (TextUtils.isEmpty(url)) {
			// Removing the view is what keeps onKeyboardHidden from showing a footer with no
			// children.
			layoutFooter.removeView(button);
			return;
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.loadUrl(url);
			}
		});
	}

	/**
	 * フッターを非表示にします
	 */
	protected void hideLayoutFooter() {
		layoutFooter.setVisibility(View.GONE);
	}

	/**
	 * サイドバーを開閉します
	 * @param open true:開く
	 * @param url 閉じた後に表示するURL(空なら遷移しない)
	 */
	protected void openSideBar(boolean open, String url) {
		// While the side bar is disabled, both open and close requests are ignored, including the
		// one from the back key.
		if (!sideBarView.enabled) {
			return;
		}
		isOpenSideBar = open;
		int width = getWindowWidth();
		// The bar slides over the full screen width: in from the left edge on open, out to it on
		// close.
		TranslateAnimation anim = open ? new TranslateAnimation(-width, 0, 0, 0) : new TranslateAnimation(0, -width, 0, 0);
		anim.setDuration(SIDEBAR_ANIMATION_MILLIS);
		// 影は開き終わってから表示、閉じ始めに非表示
		anim.setAnimationListener(new FullScreenAnimationListener(findViewById(R.id.imgShade), open));
		sideBarView.setVisibility(View.VISIBLE);
		sideBarView.startAnimation(anim);
		if (!open) {
			// The bar is hidden after the animation time only if it was not reopened in between.
			// Otherwise a quick reopen would be hidden.
			sideBarView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isOpenSideBar) {
						sideBarView.setVisibility(View.GONE);
					}
				}
			}, SIDEBAR_ANIMATION_MILLIS);
		}
		// The URL starts loading at once, while the close animation plays.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	/**
	 * AGPウィンドウを開きます
	 */
	protected void openAgpWindow() {
		LogUtil.d("Foundation@ debug MainActivity openAgpWindow()");
		// The session ID is the session cookie of the page shown at the time of the call.
		final String sessionId = CookieUtil.getCookie(GameSetting.COOKIE_NAME_SESSION, webView.getUrl());
		// ホワイトリストの取得を先に始める(AsyncTaskは順に実行されるので、セッション取得後には読み込み済み)
		AGPManager.getInstance().init(null, null, null, null, null, GameSetting.BUNDLE_ID, AGPManager.Develop, this);
		new AsyncTask<Void, Void, GetSessionApiResult>() {
			@Override
			protected GetSessionApiResult doInBackground(Void... params) {
				return GameCommonApi.getSessionData(sessionId);
			}

			@Override
			protected void onPostExecute(GetSessionApiResult session) {
				// A failed session lookup shows a toast, and no AGP window opens.
				if (session == null) {
					Toast.makeText(MainActivity.this, R.string.messageFailedGetToken, Toast.LENGTH_LONG).show();
					return;
				}
				// The user agent is set before init, so the AGP requests identify like the game
				// WebView.
				AGPManager.setUserAgent(GamePlatformSetting.USERAGENT_CONSTANT);
				// 開発環境のAGP(ホストはagp.properties)
				AGPManager agp = AGPManager.getInstance();
				agp.init(session.getAsId(), String.valueOf(session.getAsUserId()), session.getAccessToken(),
						String.valueOf(session.getExpireDate()), GameSetting.GAME_CODE, GameSetting.BUNDLE_ID,
						AGPManager.Develop, MainActivity.this);
				if (TextUtils.isEmpty(session.getAccessToken())) {
					// ログインしていなければ認証なしでAGPのページを開く
					agp.openAgpUrlWindow(GameSetting.AGP_WINDOW_URL);
				} else {
					// initは最初の認証情報をdestroyまで保つので、今のセッションの認証情報を渡す
					agp.updateAuthData(session.getAsId(), String.valueOf(session.getAsUserId()), session.getAccessToken(),
							String.valueOf(session.getExpireDate()));
					// This callback only shows the authorization-failure toast.
					agp.openAgpAuthWindow(new AsyncCallback() {
						@Override
						public void onPostExecute(String result) {
							Toast.makeText(MainActivity.this, R.string.messageFailedAgpAuthorization, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}.execute();
	}

	/**
	 * SkuDetailの価格を数値の文字列で返します(例: "￥1,000" → "1000")
	 * @param skuDetails SkuDetails
	 * @return 価格
	 */
	protected String getPriceFromSkuDetail(SkuDetails skuDetails) {
		// A price with no digits becomes an empty string.
		return skuDetails.getPrice().replaceAll("[^0-9.]", "");
	}

	public int getWindowWidth() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public int getWindowHeight() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}

	public int getStatusBarHeight() {
		int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		// When the system has no status_bar_height resource, the identifier is 0 and the height
		// returned is 0.
		return resId == 0 ? 0 : getResources().getDimensionPixelSize(resId);
	}

	/**
	 * ページのBGMを再生します(bgm.jsonにないページはテイクオーバー設定なら今の曲のまま、でなければデフォルトの曲)
	 * @param url ページのURL
	 * @param restart 同じ曲でも再生し直すか
	 */
	private void playBgm(String url, boolean restart) {
		// Both the bgm.json switch and the user's BGM setting must be on. Otherwise no track
		// starts.
		if (!bgmJsonManager.getBgmEnable() || !SoundEnableUtil.getSoundEnable(this, SoundEnableUtil.KEY_BGM)) {
			return;
		}
		try {
			int id = bgmJsonManager.getIdFromUrl(url);
			// -1 means no track is known, either because the service is not bound yet or because
			// nothing is playing.
			int currentId = bgmService == null ? -1 : bgmService.getCurrentBgmJsonId();
			if (id == -1) {
				// For a URL not in bgm.json, take-over keeps the current track (3 stays 3) if one
				// is known. Otherwise the default track is used.
				id = (bgmJsonManager.isBGMTakeOver() && currentId != -1) ? currentId : bgmJsonManager.getDefaultId();
			}
			// Returns when no track resolves, or when the track is already playing and restart is
			// false. The track then keeps playing without a restart.
			if (id == -1 || (id == currentId && !restart)) {
				return;
			}
			// The track is described by its bgm.json ID, intro and main resources and loop flag,
			// all sent as intent extras for the service.
			Intent intent = new Intent(this, BgmPlayerService.class);
			intent.putExtra(BgmPlayerService.BGM_JSON_ID, id);
			intent.putExtra(BgmPlayerService.BGM_RES_ID_INTRO, bgmJsonManager.getIntroFileId(id));
			intent.putExtra(BgmPlayerService.BGM_RES_ID_MAIN, bgmJsonManager.getMainFileId(id));
			intent.putExtra(BgmPlayerService.BGM_LOOP, bgmJsonManager.getLoop(id));
			startService(intent);
		} catch (JSONException e) {
			LogUtil.e("Foundation@ debug MainActivity playBgm()", e);
		}
	}

	/**
	 * 表示中のページのBGMを再生します
	 */
	public void startBgm() {
		playBgm(webView.getUrl(), true);
	}

	/**
	 * BGMを止めます
	 */
	public void endBgm() {
		// If the service is not bound yet, nothing stops.
		if (bgmService != null) {
			bgmService.stopBgm();
		}
	}

	/**
	 * BGMのボリュームを設定します
	 * @param volume 0〜1(取得失敗の-1は無視)
	 */
	public void setBgmVolume(float volume) {
		if (volume < 0) {
			return;
		}
		// The volume is stored in the manager even when the service is unbound. It is then applied
		// directly to a bound service.
		BgmVolumeManager.getInstance().setVolume(volume);
		if (bgmService != null) {
			bgmService.setBgmVolume(volume);
		}
	}

	//【サブクラスで実装】ボタンの設定
	protected void setButton() {
	}

	//【サブクラスで実装】無効ボタンの色を薄くするか
	protected boolean changeDisableBtnColor() {
		// Returning false keeps disabled buttons at full opacity.
		return true;
	}

	//【サブクラスで実装】コイン購入後の処理
	protected void processAfterBuyCoin() {
	}

	//【サブクラスで実装】購入したアイテムのSkuDetail取得後の処理
	protected void processAfterGetSkuDetailLogic(SkuDetails skuDetails, Purchase purchase) {
	}

	//【サブクラスで実装】ブートストラップ時の処理
	protected void processInBootStrap() {
	}

	//【サブクラスで実装】チュートリアル終了時の処理
	protected void processInTutorialFinished() {
	}
}
