/*
 * Shows a splash layout, waits, then either launches an opening-movie activity or goes straight to
 * the next screen. onCreate reads two preference files, runs the subclass hook and the
 * push-registration and login calls, may play the opening sound once, and posts SplashHandler
 * after 500 ms, or 3500 ms when the sound plays. SplashHandler picks the movie or the next screen
 * from stored flags, and onActivityResult finishes the hand-off when the movie returns OK. The
 * FIRST_BOOT, END_SE and END_MOVIE flags in PREF_NAME are shared by these steps. Subclasses supply
 * getMoviePath, getNextActivity and processAfterOnCreate.
 */
package jp.melvoza.game.common.foundation.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.solvoria.android.sdk.common.util.StringUtil;

import jp.melvoza.game.common.foundation.R;
import jp.melvoza.game.common.foundation.analytics.GoogleAnalyticsManager;
import jp.melvoza.game.common.foundation.gcm.GCMIntentService;
import jp.melvoza.game.common.foundation.gpnoti.GpNotiApi;
import jp.melvoza.game.common.foundation.manager.SoundEffectManager;
import jp.melvoza.game.common.foundation.util.LogUtil;

/**
 * スプラッシュ画面を出すActiviyです。受け取るパラメータはキーに定数を持っています。<br>
 *
 */
public class SplashActivity extends BaseActivity {
	/**
	 * 送るムービーに指定するキー
	 */
	public static final String MOVIE_KEY   = "jp.melvoza.game.common.foundation.activity.SplashActivity.movie";
	/**
	 * 送るseに指定するキー
	 */
	public static final String SE_KEY   = "jp.melvoza.game.common.foundation.activity.SplashActivity.se";
	/**
	 * ムービーリザルトに使う定数
	 */
	private static final int FINISH_MOVIE = 1;
	/**
	 * プリファレンスの設定値を読み込んでムービーとse終了を読み込むためのもの
	 */
	private static final String PREF_NAME = "jp.melvoza.game.common.foundation.activity.SplashActivity.pref";
	//ムービー終了キー
	private static final String END_MOVIE = "jp.melvoza.game.common.foundation.activity.SplashActivity.endmovie";
	//SE終了キー
	public static final String END_SE = "jp.melvoza.game.common.foundation.activity.SplashActivity.endse";
	//初回起動キー
	public static final String FIRST_BOOT = "jp.melvoza.game.common.foundation.activity.SplashActivity.firstboot";
	//オープニングの効果音
	private SoundEffectManager soundEffectManager;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//スプラッシュ画面を表示
		setContentView(R.layout.splash);

		//バージョンが上ったか
		SharedPreferences firstBootPref = getSharedPreferences("Firest Boot", Activity.MODE_PRIVATE);
		// Default true: when the entry is absent this counts as a first boot; it is combined with
		// FIRST_BOOT from PREF_NAME below.
		boolean isFirstBootVersionUp = firstBootPref.getBoolean("isFirstBoot", true);


		//【サブクラスで追加】
		//オンクリエイトを抜けた直後に行われる処理を記述します
		processAfterOnCreate();

		//gpnotiapi 初期化
		GpNotiApi.getInstance().initialize(this);
		//デバイス登録
		GpNotiApi.getInstance().registDevice();
		//First_bootの処理
		GpNotiApi.getInstance().firstBootProcess();

		//ログインチェックメソッド呼び出し　このメソッドは非同期で実行されている
		checkLogin(new LoginCheckCallBack() {
			// The body is empty, so the login result never changes the splash flow.
			@Override
			public void endCheckLogin(boolean result) {
				//こっちは↑の完了時点だよー
			}
		});

		SharedPreferences pref = getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		//アプリ初回起動時に実行される処理
		if(pref.getBoolean(FIRST_BOOT, true)){
			GoogleAnalyticsManager.gaTrackingFirstBoot();
		}

		//オープニングSEが終わったかチェックする
		boolean isEndSe = pref.getBoolean(END_SE, false);

		//スプラッシュ後の処理では時間を待つかどうか決定
		int delayTime = DELAY_MILLIS;
		//se音再生
		if (isOpeningSe() && !isEndSe) {
			//初回起動かチェック
			boolean isFirstBoot = pref.getBoolean(FIRST_BOOT, true);

			//設定値を読み込むインスタンスを取得
			SharedPreferences.Editor edit = pref.edit();
			//初回起動時はSEをキャンセル
			if (isFirstBootVersionUp && isFirstBoot) {
				//今後初回起動フラグOFF　そしてセーブデータ保存
				edit.putBoolean(FIRST_BOOT, false);
				edit.commit();
				//SEなしで一定時間待ってから次に遷移する
				new Handler().postDelayed(new SplashHandler(), delayTime);
				// Returning here skips the sound and the second posting, so the delay stays at 500
				// ms.
				return;
			}

			LogUtil.d("dev@ debug opening sound effect");
			soundEffectManager = new SoundEffectManager(this);
			// The same name "op_se" is what isOpeningSe looks up, so the sound plays only when
			// that raw resource exists.
			soundEffectManager.playSe("op_se");
			//SEがあったので待機時間を長くします
			delayTime += 3000;
			//SE再生済みを記録
			edit.putBoolean(END_SE, true);
			// With END_SE stored, later launches skip this whole block and wait only 500 ms.
			edit.commit();
		}

		//一定時間待ってから次に遷移する
		Handler handler = new Handler();
		// The Handler is built on the UI thread, so SplashHandler.run also runs on the UI thread
		// after delayTime, either 500 or 3500 ms.
		handler.postDelayed(new SplashHandler(), delayTime);
		LogUtil.d("Foundation@ debug SplashActivity onCreate() END");

	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.d("dev @debug onStart");
		GoogleAnalyticsManager.reportActivityStart(this);

		// 画面名を設定
		GoogleAnalyticsManager.getInstance().setScreenName(SplashActivity.class.getName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.d("dev @debug onStop");
		GoogleAnalyticsManager.reportActivityStop(this);
		// Clears the screen name that onStart set.
		GoogleAnalyticsManager.getInstance().setScreenName(null);
	}

	/**
	 * 遅延時間。0.5秒の遅延を入れています。<br>
	 */
	private static final int DELAY_MILLIS = 500;

	/**
	 * ムービーの有無を確認して、ムービー再生か次画面への遷移を実行します<br>
	 */
	class SplashHandler implements Runnable {
		@Override
		public void run() {
			LogUtil.d("Foundation@ debug SplashActivity SplashHandler run() START");
			// The preferences are read again because onCreate may have just written FIRST_BOOT
			// false.
			SharedPreferences pref = getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
			//ムービにが終了したか
			boolean isEndMovie = pref.getBoolean(END_MOVIE, false);
			//アプリ初回起動時かチェックする
			boolean isFirstBoot = pref.getBoolean(FIRST_BOOT, true);

			SharedPreferences firstBootPref = getSharedPreferences("Firest Boot", Activity.MODE_PRIVATE);
			//バージョンが上ったか
			boolean isFirstBootVersionUp = firstBootPref.getBoolean("isFirstBoot", true);


			//ムービーの再生終了かチェックする
			LogUtil.d("dev@ debug isEndMovie:" + (isEndMovie ? "true" : "false"));

			//ムービーの有無と完了チェック
			//ムービーがある　かつ　ムービー完了していない
			if(!isEndMovie && !getMoviePath().equals("")){
				// Reached only when END_MOVIE is unset and getMoviePath returns a non-empty path.
				LogUtil.d("Foundation@ debug SplashActivity SplashHandler run() Opening Movie");
				// 動画再生されていなければ、動画再生して、終わったら遷移する
				LogUtil.d("dev@ debug isFirstBootVersionUp:" + (isFirstBootVersionUp ? "true" : "false"));
				LogUtil.d("dev@ debug isFirstBoot:" + (isFirstBoot ? "true" : "false"));
				// Example with op_se and a movie on a first launch: onCreate stores FIRST_BOOT
				// false and returns, so here isFirstBoot is false and the movie plays. Without
				// op_se, FIRST_BOOT is still true here, so the movie is skipped and the flag is
				// cleared.
				if (isFirstBootVersionUp && isFirstBoot) {
				  //初回起動時はオープニングを流さない
					LogUtil.d("dev@ debug Splash skip");
					//設定値を読み込むインスタンスを取得
					SharedPreferences.Editor edit = pref.edit();
					//今後初回起動フラグOFF　そしてセーブデータ保存
					edit.putBoolean(SplashActivity.FIRST_BOOT, false);
					edit.commit();
					//次画面へ遷移
					goNextActivity();
					// Finishing removes the splash from the back stack once the next activity has
					// started.
					SplashActivity.this.finish();

				} else {

					Intent mwActivity = new Intent(SplashActivity.this, OpeningMovieActivity.class);
					//ムービーをアクティビティに知らせるインテント追加
					mwActivity.putExtra(MOVIE_KEY, getMoviePath());
					LogUtil.d("dev@ debug Splash start omActivity");
					// The splash stays open while the movie plays; the reply comes back to
					// onActivityResult with request code FINISH_MOVIE.
					startActivityForResult(mwActivity,FINISH_MOVIE);
				}

			} else{
				LogUtil.d("Foundation@ debug SplashActivity SplashHandler run() : goNextActivity()");
				//次画面へ遷移
				goNextActivity();
				//スプラッシュ画面を閉じる
				SplashActivity.this.finish();
			}
		}
	}

	//サブクラスで実装してね
	protected void processAfterOnCreate() {
		//なにもかかない
	}

	/**
	 * スプラッシュ画面の遷移先のアクティビティを返します。<br>
	 * サブクラスで指定してください。<br>
	 *
	 * @return 遷移先のアクティビティ。
	 */
	protected Class<? extends Activity> getNextActivity() {
		// The default target; subclasses override this to choose another activity.
		return MainActivity.class;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The field is null when no sound was played, for example on the first-boot path or when
		// there is no op_se.
		if (soundEffectManager != null) {
			soundEffectManager.release();
		}
		cleanView(findViewById(R.id.imageView1));
		LogUtil.d("delete image");
	}

	//    サブクラスで書き換えてパスを指定する <br>

	/**
	 * ムービーファイルを返します。なければ空文字を返すようにしてください。<br>
	 * このメソッドをサブクラスでオーバーライドして
	 * <br>
	 * ファイルのパスを書くと<br>
	 * 起動時にムービーが再生されるようになります。<br>
	 * <br>
	 * 空文字の場合はそのまま次画面へ移動します。<br>
	 * @return ムービーファイルのパス
	 */
	protected String getMoviePath() {
		// An empty string makes SplashHandler go straight to the next activity.
		return "";
	}

	/**
	 * 次画面に遷移する。
	 */
	private void goNextActivity() {
		int inAnimId = getResources().getIdentifier("splash_anim_in", "anim", getPackageName());
		int outAnimId = getResources().getIdentifier("splash_anim_out", "anim", getPackageName());

		//遷移先アクティビティへインテントを投げる
		Intent i = new Intent(getApplication(), getNextActivity());
		// CLEAR_TOP reuses an existing instance of the target in the task and clears the
		// activities above it.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		LogUtil.d("Foundation@ debug SplashActivity goNextActivity() getUrlExtra() START");
		// A non-blank URL extra on the intent that launched the splash is copied onto the outgoing
		// intent; a blank one is dropped.
		String url = GCMIntentService.getUrlExtra(getIntent());
		if (StringUtil.isNotBlank(url)) {
			LogUtil.d("Foundation@ debug SplashActivity goNextActivity() putUrlExtra() START");
			GCMIntentService.putUrlExtra(url, i);
		}
		startActivity(i);
		//アニメーションの設定
		//アニメーションリソースがある場合のみ設定する
		if (inAnimId != 0 && outAnimId != 0) {
			overridePendingTransition(inAnimId, outAnimId);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("dev@ debug Splash result = " + resultCode);
		LogUtil.d("dev@ debug Splash requestCode = " + requestCode);
		//ムービーアクティビティから返事が返ったのでゲームを開始する。
		//ムービー終了処理
		if (requestCode == FINISH_MOVIE && resultCode == RESULT_OK) {
			// Other request or result codes, such as a cancelled movie, leave the splash open with
			// no transition and END_MOVIE unset.
			LogUtil.d("dev@ debug Splash onActivityResult");
			//次画面へ遷移
			goNextActivity();
			//スプラッシュ画面を閉じる
			SplashActivity.this.finish();

			//プリファレンスにムービー終了処理を記録
			SharedPreferences pref = getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			// Once END_MOVIE is stored, later launches take SplashHandler's else branch and skip
			// the movie.
			edit.putBoolean(END_MOVIE, true);
			edit.commit();

		}

	}

	/**
	 * オープニングSE(raw/op_se)があるかチェックして返します<br>
	 * @return SEがあればtrue
	 */
	private boolean isOpeningSe() {
		// Checks whether a raw resource named op_se exists in the app package; 0 means it does
		// not.
		return (getResources().getIdentifier("op_se", "raw",
				getPackageName()) != 0);
	}
}
