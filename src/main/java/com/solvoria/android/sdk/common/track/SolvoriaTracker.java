/*
 * Offers a static, process-wide facade for recording tracking events. A single lazily created
 * instance holds the open state and, while open, one TrackLogic built from the context and
 * Solvoria passed to open; close destroys it. Callers first open, then build events with track(),
 * where each Builder starts from default time zone, language and platform values, and finish with
 * save() to store the event or send() to store and send it; dispatch() sends stored events.
 * Calling save, send or dispatch before open or after close throws UninitializedException.
 */
package com.solvoria.android.sdk.common.track;

import android.content.Context;
import android.os.Build;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.exception.UninitializedException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 計測ログクラス
 */
public class SolvoriaTracker {

	/** 言語情報のクエリパラメータキー */
	public static final String QUERY_PARAM_LANGUAGE = "lang";
	/** プラットフォーム情報のクエリパラメータキー */
	public static final String QUERY_PARAM_PLATFORM = "platform";
	/** タイムゾーン情報のクエリパラメータキー */
	public static final String QUERY_PARAM_TIME_ZONE = "tz";
	/** イベント名のクエリパラメータキー */
	public static final String QUERY_PARAM_ACTION = "action";
	/** イベント詳細のクエリパラメータキー */
	public static final String QUERY_PARAM_OPTION = "option";
	/** 画面遷移先URLのクエリパラメータキー */
	public static final String QUERY_PARAM_URL = "url";
	/** 画面遷移元URLのクエリパラメータキー */
	public static final String QUERY_PARAM_REFERRER = "referrer";

	/**
	 * Lock that serializes open and close, so the open flag and the TrackLogic are swapped
	 * together.
	 */
	private static final Object sLock = new Object();
	private static SolvoriaTracker sInstance;

	private final boolean mIsTrack;
	/**
	 * True between a successful open and the matching close; the send and save paths check it.
	 */
	private boolean mIsOpen = false;
	private TrackLogic mTrackLogic;

	private SolvoriaTracker() {
		mIsTrack = true;
	}

	/**
	 * Synchronized on the class, so two threads making the first call still share one instance.
	 */
	static synchronized SolvoriaTracker getInstance() {
		if (sInstance == null) {
			sInstance = new SolvoriaTracker();
		}

		return sInstance;
	}

	/**
	 * 計測ログを開始します.
	 * 
	 * @param context
	 *            コンテキスト
	 * @param solvoria
	 *            認証済みAmebameSDK
	 */
	public static void open(Context context, Solvoria solvoria) {
		getInstance().internalOpen(context, solvoria);
	}

	/**
	 * 計測ログを停止します.
	 */
	public static void close() {
		getInstance().internalClose();
	}

	/**
	 * 計測ログを送信します.<br>
	 */
	public static void dispatch() {
		getInstance().internalSendPooledTracks();
	}

	/**
	 * 計測パラメータを設定するビルダーを取得します.<br>
	 * 
	 * @return SolvoriaTrackerクラスの{@link Builder}インスタンス
	 */
	public static Builder track() {
		// Each call returns a new Builder with freshly computed defaults, so parameters never
		// carry over between events.
		return new Builder();
	}

	private void internalOpen(Context context, Solvoria solvoria) {
		synchronized (sLock) {
			// A second open while already open is ignored, so the first context and Solvoria stay
			// in use until close.
			if (mIsOpen == false) {
				// Releases any leftover TrackLogic before replacing it.
				if (mTrackLogic != null) {
					mTrackLogic.destroy();
				}

				mTrackLogic = new TrackLogic(context, solvoria);
				mIsOpen = true;
			}
		}
	}

	private void internalClose() {
		synchronized (sLock) {
			// Closing when not open does nothing, so repeated close calls are harmless.
			if (mIsOpen == true) {
				mTrackLogic.destroy();
				mTrackLogic = null;
				mIsOpen = false;
			}
		}
	}

	/**
	 * 一括計測ログを送信します.<br>
	 */
	void internalSendPooledTracks() {
		// Guard shared by the three delegating methods: without an open tracker there is no
		// TrackLogic to call.
		if (!mIsOpen) {
			throw new UninitializedException();
		}

		mTrackLogic.sendPooledTracks();
	}

	void internalSendTrack(final Map<String, String> params) {
		if (!mIsOpen) {
			throw new UninitializedException();
		}

		mTrackLogic.sendTrack(params);
	}

	void internalSaveTrack(final Map<String, String> params) {
		if (!mIsOpen) {
			throw new UninitializedException();
		}

		mTrackLogic.saveTrack(params);
	}

	/**
	 * 計測パラメータを設定するファサードクラス
	 */
	public static class Builder {

		/**
		 * Defaults are filled in when the Builder is created; later setters with the same key
		 * replace them.
		 */
		private Map<String, String> mParams = createDefaultTrackParams();

		Builder() {
		}

		/**
		 * 計測APIのデフォルトパラメータを生成します
		 * 
		 * @return デフォルトのパラメータMap
		 */
		private Map<String, String> createDefaultTrackParams() {
			Map<String, String> params = new HashMap<String, String>();

			// The raw offset is in milliseconds and leaves out daylight saving time.
			int offset = TimeZone.getDefault().getRawOffset();
			if (offset != 0) {
				// Converted to minutes, for example UTC+9 gives 32400000 / 1000 / 60 = 540; UTC
				// stays 0.
				offset = offset / 1000 / 60;
			}
			params.put(QUERY_PARAM_TIME_ZONE, String.valueOf(offset));
			// Language and country joined by a hyphen, for example "ja-JP"; an empty country
			// leaves a trailing hyphen such as "en-".
			params.put(QUERY_PARAM_LANGUAGE, Locale.getDefault().getLanguage() + "-"
					+ Locale.getDefault().getCountry());
			// No separator is added, so release "10" gives "Android10".
			params.put(QUERY_PARAM_PLATFORM, "Android" + Build.VERSION.RELEASE);

			return params;
		}

		/**
		 * 計測ログのパラメータを設定します.
		 * 
		 * @param params
		 *            計測ログのMap
		 * @return ビルダーのインスタンス
		 */
		public Builder params(Map<String, String> params) {
			// A null or empty map is ignored; entries with keys already present, including
			// defaults, are overwritten.
			if (params != null && !params.isEmpty()) {
				mParams.putAll(params);
			}

			return this;
		}

		/**
		 * 計測ログのクエリパラメータを設定します.
		 * 
		 * @param key
		 *            キー
		 * @param value
		 *            値
		 * @return ビルダーのインスタンス
		 */
		public Builder param(String key, String value) {
			mParams.put(key, value);

			return this;
		}

		/**
		 * イベント毎の計測ログを送信する場合に、
		 * イベント名を設定します.
		 * 
		 * @param action
		 *            イベント名
		 * @return ビルダーのインスタンス
		 */
		public Builder action(String action) {
			mParams.put(QUERY_PARAM_ACTION, action);

			return this;
		}

		/**
		 * イベント毎の計測ログを送信する場合に、
		 * イベントの詳細を設定します.
		 * 
		 * @param option
		 *            イベントの詳細
		 * @return ビルダーのインスタンス
		 */
		public Builder option(String option) {
			mParams.put(QUERY_PARAM_OPTION, option);

			return this;
		}

		/**
		 * 画面遷移毎の計測ログを送信する場合に、
		 * 遷移先のURLを設定します.
		 * 
		 * @param url
		 *            URL
		 * @return ビルダーのインスタンス
		 */
		public Builder url(String url) {
			mParams.put(QUERY_PARAM_URL, url);

			return this;
		}

		/**
		 * 画面遷移毎の計測ログを送信する場合に、
		 * 遷移元のURLを設定します.
		 * 
		 * @param referrer
		 *            リファラ
		 * @return ビルダーのインスタンス
		 */
		public Builder referrer(String referrer) {
			mParams.put(QUERY_PARAM_REFERRER, referrer);

			return this;
		}

		/**
		 * DBに計測ログを一時保存します.<br>
		 * 送信を明示的に{@link SolvoriaTracker#dispatch}を呼ぶまで、
		 * DB上に計測ログを一時保存します.
		 */
		public void save() {
			// Hands over the Builder's own map; the save task copies it before changing anything.
			getInstance().internalSaveTrack(mParams);
		}

		/**
		 * 計測ログを保存し、非同期でサーバへ送信します.
		 */
		public void send() {
			// Stores the event like save and also requests an immediate send of that stored row.
			getInstance().internalSendTrack(mParams);
		}
	}
}
