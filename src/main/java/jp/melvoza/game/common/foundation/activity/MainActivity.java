package jp.melvoza.game.common.foundation.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.solvoria.android.sdk.common.util.StringUtil;
import com.solvoria.android.sdk.purchase.util.Purchase;
import com.solvoria.android.sdk.purchase.util.SkuDetails;

import jp.melvoza.game.common.foundation.R;
import jp.melvoza.game.common.foundation.animation.FullScreenAnimationListener;
import jp.melvoza.game.common.foundation.gcm.GCMIntentService;
import jp.melvoza.game.common.foundation.gpnoti.GpNotiApi;
import jp.melvoza.game.common.foundation.manager.BgmJsonManager;
import jp.melvoza.game.common.foundation.manager.BgmVolumeManager;
import jp.melvoza.game.common.foundation.service.BgmPlayerService;
import jp.melvoza.game.common.foundation.setting.GamePlatformSetting;
import jp.melvoza.game.common.foundation.setting.GameSetting;
import jp.melvoza.game.common.foundation.util.LogUtil;
import jp.melvoza.game.common.foundation.util.SoundEnableUtil;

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
	/** bgm.json */
	private BgmJsonManager bgmJsonManager;
	/** BGM再生サービス */
	private BgmPlayerService bgmService;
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
		LogUtil.d("Foundation@ debug MainActivity onCreate() START");
		// 起動済みを記録（次回起動からスプラッシュがオープニングを流す）
		getSharedPreferences("Firest Boot", Activity.MODE_PRIVATE).edit().putBoolean("isFirstBoot", false).commit();

		// BGMの準備
		bgmJsonManager = new BgmJsonManager(this);
		BgmVolumeManager.getInstance().initialize(this, bgmJsonManager.getVolume());
		bindService(new Intent(this, BgmPlayerService.class), bgmConnection, BIND_AUTO_CREATE);

		setContentView(R.layout.activity_main);
		layoutFooter = (ViewGroup) findViewById(R.id.layoutFooterLink);
		webView = (WebView) findViewById(R.id.webView1);
		initWebView();

		//【サブクラスで追加】ボタンの設定
		setButton();

		// プッシュ通知のURLがあればそのページ、なければホームを表示
		String url = GCMIntentService.getUrlExtra(getIntent());
		webView.loadUrl(StringUtil.isNotBlank(url) ? url : GameSetting.URL_HOME);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		String url = GCMIntentService.getUrlExtra(intent);
		if (StringUtil.isNotBlank(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		startBgm();
	}

	@Override
	protected void onPause() {
		super.onPause();
		endBgm();
	}

	@Override
	protected void onDestroy() {
		unbindService(bgmConnection);
		stopService(new Intent(this, BgmPlayerService.class));
		super.onDestroy();
	}

	/**
	 * WebViewの設定(ユーザーエージェント、ハードウェアアクセラレーション、クライアント)
	 */
	private void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		String userAgent = settings.getUserAgentString() + " " + GamePlatformSetting.USERAGENT_CONSTANT;
		settings.setUserAgentString(userAgent);
		GpNotiApi.getInstance().setUserAgent(userAgent);

		// 指定端末ではハードウェアアクセラレーションを無効にする
		if (GameSetting.DISABLE_HWA_BUILD_MODEL_LIST.contains(Build.MODEL)) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		webView.setWebViewClient(new GameWebViewClient());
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
			playBgm(url, false);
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
			pushBack = false;
			pushFoward = false;
			setButtonEnabled(R.id.imageButton2, view.canGoBack());
			setButtonEnabled(R.id.imageButton3, view.canGoForward());
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			if (TextUtils.isEmpty(GameSetting.BASICAUTH_USERNAME)) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			} else {
				handler.proceed(GameSetting.BASICAUTH_USERNAME, GameSetting.BASICAUTH_PASS);
			}
		}
	}

	/**
	 * ボタンの有効・無効を切り替え、無効時は色を薄くします(changeDisableBtnColor()がtrueの場合)
	 */
	private void setButtonEnabled(int viewId, boolean enabled) {
		View button = findViewById(viewId);
		button.setEnabled(enabled);
		if (changeDisableBtnColor()) {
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
		isOpenSideBar = open;
		View sideBar = findViewById(R.id.sideBarView);
		View shade = findViewById(R.id.imgShade);
		int width = getWindowWidth();
		TranslateAnimation anim = open ? new TranslateAnimation(-width, 0, 0, 0) : new TranslateAnimation(0, -width, 0, 0);
		anim.setDuration(300);
		if (open) {
			sideBar.setVisibility(View.VISIBLE);
		}
		anim.setAnimationListener(new FullScreenAnimationListener(shade, open));
		sideBar.startAnimation(anim);
		if (!open) {
			sideBar.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	/**
	 * AGPウィンドウを開きます
	 */
	protected void openAgpWindow() {
		LogUtil.d("Foundation@ debug MainActivity openAgpWindow()");
	}

	/**
	 * SkuDetailの価格を数値の文字列で返します(例: "￥1,000" → "1000")
	 * @param skuDetails SkuDetails
	 * @return 価格
	 */
	protected String getPriceFromSkuDetail(SkuDetails skuDetails) {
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
		return resId == 0 ? 0 : getResources().getDimensionPixelSize(resId);
	}

	/**
	 * ページのBGMを再生します(bgm.jsonにないページはテイクオーバー設定なら今の曲のまま、でなければデフォルトの曲)
	 * @param url ページのURL
	 * @param restart 同じ曲でも再生し直すか
	 */
	private void playBgm(String url, boolean restart) {
		if (!bgmJsonManager.getBgmEnable() || !SoundEnableUtil.getSoundEnable(this, SoundEnableUtil.KEY_BGM)) {
			return;
		}
		try {
			int id = bgmJsonManager.getIdFromUrl(url);
			int currentId = bgmService == null ? -1 : bgmService.getCurrentBgmJsonId();
			if (id == -1) {
				id = (bgmJsonManager.isBGMTakeOver() && currentId != -1) ? currentId : bgmJsonManager.getDefaultId();
			}
			if (id == -1 || (id == currentId && !restart)) {
				return;
			}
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
