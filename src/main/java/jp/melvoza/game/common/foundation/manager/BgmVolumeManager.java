/*
 * Saves the BGM volume under a single key in a private SharedPreferences file, through a singleton
 * created at class load whose state is all static. initialize must supply a Context before reads
 * and writes reach storage. Until then getVolume returns the default, 0.4f unless initialize set
 * another, and setVolume does nothing. The preferences object is fetched lazily on first access.
 * destroy clears only that reference, so the next access fetches it again while the context and
 * default stay.
 */
package jp.melvoza.game.common.foundation.manager;

import android.content.Context;
import android.content.SharedPreferences;

import jp.melvoza.game.common.foundation.util.LogUtil;

/**
 * BGMのボリューム値の取得と保存を行うクラス。
 * 保存対象：BGMボリューム値（float型）
 */
public class BgmVolumeManager {

	// シングルインスタンスオブジェクト
	private static BgmVolumeManager _instance = new BgmVolumeManager();
	
	// SharedPreferencesファイル名
	private static final String PREF_NAME = "jp.melvoza.game.common.foundation.manager.BgmVolumeManager";
	// 外部共有モード設定。MODE_PRIVATE は自アプリケーションのみからアクセス可能なモード。
	private static final int PREF_MODE = Context.MODE_PRIVATE;
	// ボリューム値保存キー
	private static final String PREF_KEY_VOLUME = "currentVolume";
	
	// プリファレンスオブジェクト
	private static SharedPreferences mPrefVolumeData;
	// SharedPreferencesの取得に必要なContext
	private static Context mContext;
	// BGMのデフォルトボリューム値
	private static float mDefaultVolume = 0.4f;

	/**
	 * コンストラクタ。
	 */
	private BgmVolumeManager() {
	
	}
	/**
	 * シングルトンインスタンスを取得する。
	 * @return BgmVolumeManagerオブジェクト
	 */
	public static BgmVolumeManager getInstance() {
		if (_instance == null) {
			throw new IllegalArgumentException("_instance is NULL!");
		}
		return _instance;
	}
	
	/**
	 * 終了処理。プリファレンスオブジェクトの参照をnullにする。
	 */
	public static void destroy() {
		// Context and default volume are kept, so later calls still work.
		mPrefVolumeData = null;
	}
	
	/**
	 * 初期化処理。
	 * @param context コンテキスト
	 * @param defaultVolume デフォルトボリューム
	 */
	public void initialize(Context context, float defaultVolume) {
		// Rejects a null context, so the null checks below only catch calls made before
		// initialize.
		if (context == null) {
			throw new IllegalArgumentException("Context is NULL!");
		}
		
		mContext = context;
		// Becomes the value returned while nothing is stored under the key.
		mDefaultVolume = defaultVolume;
	}
	
	/**
	 * ボリューム値を取得する。
	 * @return ボリューム値（float）
	 */
	public float getVolume() {
		return this.getPrefVolume();
	}

	/**
	 * ボリューム値を設定する。
	 * @param volume ボリューム値（float）
	 */
	public void setVolume(float volume) {
		this.setPrefVolume(volume);
	}

	/**
	 * ボリューム値をSharedPreferenceから読み出す。
	 * @return SharedPreferenceから取得したボリューム値。保存された設定がない場合はmDefaultVolumeの値。
	 */
	private float getPrefVolume() {
		// [個別処理] コンテキストが渡されていない場合
		if (mContext == null) {
			return mDefaultVolume;
		}

		// [個別処理] プリファレンスオブジェクトが未生成の場合
		if (mPrefVolumeData == null) {
			LogUtil.e("Foundation@ debug BgmVolumeManager getPrefVolume() mPrefVolumeData is null");
			// Fetched here on first use and again after destroy.
			mPrefVolumeData = mContext.getSharedPreferences(PREF_NAME, PREF_MODE);
		}
		
		LogUtil.d("Foundation@ debug BgmVolumeManager getPrefVolume() volume = " + mPrefVolumeData.getFloat(PREF_KEY_VOLUME, mDefaultVolume));
		
		// Returns the stored value, or mDefaultVolume if none was saved. With nothing saved after
		// initialize(ctx, 0.6f), the result is 0.6f.
		return mPrefVolumeData.getFloat(PREF_KEY_VOLUME, mDefaultVolume);	
	}
	
	/**
	 * ボリューム値をSharedPreferenceへ保存・更新する。
	 * @param volumeData SharedPreferenceへ保存するボリューム値
	 */
	private void setPrefVolume(float volumeData) {
		// [個別処理] コンテキストが渡されていない場合
		if (mContext == null) {
			// Writes made before initialize are dropped without notice.
			return;
		}

		// [個別処理] プリファレンスオブジェクトが未生成の場合
		if (mPrefVolumeData == null) {
			LogUtil.e("Foundation@ debug BgmVolumeManager setPrefVolume() mPrefVolumeData is null");
			mPrefVolumeData = mContext.getSharedPreferences(PREF_NAME, PREF_MODE);
		}
		
		// The value is stored as given with no range check, and commit() writes it synchronously.
		LogUtil.d("Foundation@ debug BgmVolumeManager setPrefVolume() START volumeData = " + volumeData);

		// エディタオブジェクトを生成する。
		SharedPreferences.Editor editor = mPrefVolumeData.edit();
		
		// エディタオブジェクトに変更内容を書き込む
		editor.putFloat(PREF_KEY_VOLUME, volumeData);
		
		// データを保存する
		editor.commit();
	}
}
