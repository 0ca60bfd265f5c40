package jp.melvoza.game.common.foundation.manager;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;

import jp.melvoza.game.common.foundation.util.SoundEnableUtil;

/**
 * 効果音の再生に使われるクラス。
 * 引数の効果音ファイル（rawディレクトリ内）を再生。
 */
public class SoundEffectManager {
	private SoundPool soundPool;
	private Context context;
	
	/**
	 * コンストラクタ。
	 * @param con コンテキスト
	 */
	public SoundEffectManager(Context con) {
		context = con;
		
		// Up to 10 simultaneous streams on the music stream.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * 効果音を再生する。音量は固定。
	 * @param fileName 効果音のファイル名文字列
	 */
	public void playSe(final String fileName) {
		if(SoundEnableUtil.getSoundEnable(context, SoundEnableUtil.KEY_SE)) {
			try {
				// SEファイルを取得
				int fileId = context.getResources().getIdentifier(fileName, "raw", context.getPackageName());
				// Each call loads the file again; the sound is unloaded once it has started.
				final int seId = soundPool.load(context, fileId, 1);
				// 読み込み完了後に再生
				soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						soundPool.play(sampleId, 1.0f, 1.0f, 0, 0, 1.0f);
						soundPool.unload(sampleId);
					}
				});
				
			}catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 効果音の再生を終え、サウンドプールを解放する。
	 */
	public void release() {
		soundPool.release();
	}

	/**
	 * 指定ミリ秒だけ待機する。
	 * @param msec 待機時間（ミリ秒）
	 */
	public synchronized void watingLoad(long msec) {
		try {		
			// Blocks the caller for msec unless notify is called on this object first.
			wait(msec);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
