/*
 * Plays a movie whose URI comes from the launching intent's extras under SplashActivity.MOVIE_KEY,
 * starting once prepared and closing itself on completion. After the window gains focus it adds a
 * hidden skip button that toggles on each touch of the video. Back is disabled, and finish always
 * returns RESULT_OK to the caller.
 */
package jp.melvoza.game.common.foundation.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import jp.melvoza.game.common.foundation.R;
import jp.melvoza.game.common.foundation.util.LogUtil;

/**
 * ムービーを再生するアクティビティです。<br>
 *
 */
public class OpeningMovieActivity extends BaseActivity {
	/**
	 * VideoViewクラス
	 */
	VideoView vv;
	/**
	 * スキップボタン
	 */
	Button skipBtn;
	/**
	 * 再生するムービーを描画するViewです。   (RelativeLayout)
	 */
	RelativeLayout mainView;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opening_movie_activity);
		//メインビューを指定します
		mainView = (RelativeLayout)findViewById(R.id.main_view);
		// getExtras is used without a check, so the intent must carry the MOVIE_KEY extra.
		LogUtil.d("dev@ debug PATH = "+ this.getIntent().getExtras().getString(SplashActivity.MOVIE_KEY));

		vv = (VideoView)findViewById(R.id.video_view);
		// Playback starts only once the media is prepared, and the setVideoURI call below starts
		// that preparation.
		vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				vv.start();
			}
		});

		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				LogUtil.d("dev@ debug onCompletionListener");
				// 動画再生の終了時にこのページを閉じます
				finish();
			}
		});
		vv.setVideoURI(Uri.parse(this.getIntent().getExtras().getString(SplashActivity.MOVIE_KEY)));

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		//描画後自分の描画や大きさが導き出されるのでここで追加ボタンの設定と追加<br>
		//ViewのwidthやheightメソッドはViewを描画終わるまで取得するのができないのでしょうがない<br>
		//初期表示のときはビュの大きさ0なので注意
		if (hasFocus) {
			// Runs here because mainView's width and height are only known once it has been laid
			// out.
			addSkipBtn();
		}
	}

	/**
	 * スキップボタンを追加してクリックイベント追加します。
	 */
	private void addSkipBtn() {
		// メインビューの高さと横幅を取得
		float w = mainView.getWidth();
		float h = mainView.getHeight();

		// ボタン左右のマージン用
		int margin = 0;


		// ds=デンシティの省略 デンシティで変数を宣言して、デバイスのデンシティを指定します
		float ds = getResources().getDisplayMetrics().density;

		//スキップボタンのマージン(dp)
		int BUTTON_MARGIN = 20;


		//ButtonのマージンをdpからPXへ変換(片肩)
		BUTTON_MARGIN = (int) ((BUTTON_MARGIN * ds) + 0.5f);

		//ムービーの横幅が画面サイズよりも広い場合
		while (w > h * 1.7f) {
			// 画面サイズに合わせた場合に左右にできる余白のサイズを計算
			// 左右の余白   (横幅 - (高さ * 1.7倍))/2
			margin = (int) ((w - (h * 1.7f)) / 2);
			LogUtil.d("dev@ debug margin = " + margin);

			//ムービーが画面サイズに完全にフィットしない場合
			//初期表示のときはビュの大きさ0なので注意
			break;

		}
		// ボタンを生成します
		skipBtn = new Button(this);
		skipBtn.setBackgroundResource(R.drawable.btn_movie_skip);
		//ボタンイベントの追加
		skipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		//ボタンの大きさ、位置指定
        //横幅はボタン大きさ指定、高さはとりあえずボタン大きさ
		RelativeLayout.LayoutParams param
		= new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		//メインビューに追加するボタンの位置を設定します
		//ボタンを右に寄せます
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				       RelativeLayout.TRUE);
		//マージン値を追加(肩)
		param.setMargins(0, BUTTON_MARGIN, margin + BUTTON_MARGIN, 0);

		//ボタンを非表示にします
		skipBtn.setVisibility(View.GONE);
		//メインビューにボタンを追加
		mainView.addView(skipBtn, param);

		//ムービー上をタッチするとボタンの表示を切り替えます
		vv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 画面上のタッチを検出した時に実行する処理
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
				    LogUtil.d("dev@ debug call onTouch ACTION_DOWN");
					// Each ACTION_DOWN flips the button between VISIBLE and GONE; returning false
					// leaves the event to the VideoView's own handling.
					int visible = (skipBtn.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE;
					skipBtn.setVisibility(visible);
				}
				return false;
			}
		});
	}


	//バックキーを無効にする
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// バックキーが押されたときにのみ無視する
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is reported as unhandled and never reaches the superclass, so it does not close
			// the movie.
			return false;
		} else {
			// それ以外の時は通常どおり処理させる
			return super.onKeyDown(keyCode, event);
		}
	}
	//閉じる時に結果を返します、これはムービー終了したよということをスプラッシュページに返すためです
	//スプラッシュはその情報をもとにゲームスタートです。

	@Override
	public void finish() {
		// Set here so that both completion and skip report RESULT_OK.
		setResult(RESULT_OK);
		super.finish();
	}
}
