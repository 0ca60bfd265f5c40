/*
 * Stores each tracking event in a local database as a URL query string plus a session id, then
 * sends stored events to the track server as GET requests and deletes each row once its request
 * succeeds. The public send and save methods capture the current Solvoria and TrackDao and create
 * an AsyncTask on the main thread, which does the database and network work in the background. A
 * static flag shared by all instances and tasks marks an immediate send in progress; while it is
 * set, pooled dispatch and further immediate sends are skipped, though new events are still
 * stored. Rows older than seven days are dropped after a pooled dispatch that has no failures.
 */
package com.solvoria.android.sdk.common.track;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.Constants;
import com.solvoria.android.sdk.common.HttpHeader;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.HttpRequester;
import com.solvoria.android.sdk.common.http.PlainHttpExecutor;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.StringUtil;
import com.solvoria.android.sdk.common.util.UrlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * 計測ロジッククラス
 */
class TrackLogic {

	/** タグ */
	public static final String TAG = TrackLogic.class.getSimpleName();

	/** 有効期限 */
	public static final long EXPIRED_TIME = 60 * 60 * 24 * 7L;
	/** 1回に送信する最大数 */
	public static final int MAX_DISPATCH_NUM = 100;

	TrackDao mTrackDao;
	private Context mContext;
	Solvoria mSolvoria;

	/**
	 * Static, so one in-flight immediate send blocks sending from every TrackLogic and task.
	 */
	static boolean sLockInSending = false;
	/**
	 * Handler and thread of the main looper, used to start AsyncTasks on the main thread as the
	 * framework requires.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Thread mUiThread = Looper.getMainLooper().getThread();

	TrackLogic(Context context, Solvoria solvoria) {
		// Keeps the application context, so an Activity passed as context is not retained.
		mContext = context.getApplicationContext();
		mTrackDao = new TrackDao(mContext);
		mSolvoria = solvoria;
	}

	/**
	 * Only clears references; tasks already created keep the Solvoria and DAO they captured.
	 */
	public void destroy() {
		mContext = null;
		mTrackDao = null;
		mSolvoria = null;
	}

	public void sendPooledTracks() {
		// Captured into locals so the posted runnable uses the values current at call time, even
		// if destroy clears the fields first.
		final Solvoria solvoria = mSolvoria;
		final TrackDao trackDao = mTrackDao;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new SendPooledTrackTask(solvoria, trackDao).executeSafely();
			}
		});
	}

	public void sendTrack(final Map<String, String> params) {
		final Solvoria solvoria = mSolvoria;
		final TrackDao trackDao = mTrackDao;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Passing true makes the task send the row after storing it; saveTrack passes no
				// argument, so it only stores.
				new SaveTrackTask(solvoria, trackDao, params).executeSafely(true);
			}
		});
	}

	public void saveTrack(final Map<String, String> params) {
		final Solvoria solvoria = mSolvoria;
		final TrackDao trackDao = mTrackDao;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new SaveTrackTask(solvoria, trackDao, params).executeSafely();
			}
		});
	}

	/**
	 * トラックパラメータからSessionIDを取り出す
	 */
	private static String extractSessionId(Map<String, String> rawParams) {
		// Both key spellings are removed from the map so neither goes into the query; if both are
		// present, "session_id" wins, and with neither the result is "".
		String sessionId = "";
		if (rawParams.containsKey("sessionId")) {
			sessionId = rawParams.get("sessionId");
			rawParams.remove("sessionId");
		}

		if (rawParams.containsKey("session_id")) {
			sessionId = rawParams.get("session_id");
			rawParams.remove("session_id");
		}
		return sessionId;
	}

	/**
	 * 保存済みの計測ログを送信
	 */
	static final class SendPooledTrackTask extends AsyncTask<Void, Integer, Void> {

		final TrackDao mTrackDao;
		private final Solvoria mSolvoria;
		boolean mIsFailured = false;

		public SendPooledTrackTask(Solvoria solvoria, TrackDao trackDao) {
			super();
			mSolvoria = solvoria;
			mTrackDao = trackDao;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Skips the whole dispatch while an immediate send holds the flag; stored rows stay
			// for a later dispatch.
			if (sLockInSending)
				return null;
			// EXPIRED_TIME秒以内のデータをMAX_DISPATCH_NUM分取り出す
			List<TrackEntity> unExpiredTracks = mTrackDao.selectUnExpired(EXPIRED_TIME,
					MAX_DISPATCH_NUM);
			// At most 100 rows per run, only those within 604800 seconds (seven days).
			for (TrackEntity track : unExpiredTracks) {
				// Stops issuing further requests once a failure callback has set the flag.
				if (mIsFailured)
					break;

				// 計測ログ送信成功時にその記録を削除する
				final long trackId = track.getId();
				internalSendTrack(mSolvoria, track, new AsyncResponseListener<Response>() {

					@Override
					public void onSuccess(Response response) {
						AmLog.d(TAG, "internalSendTrack success. response : %s", response);
						// Deletes only the row whose request succeeded, by the id captured for it.
						mTrackDao.delete(trackId);
					}

					@Override
					public void onFailure(HttpRequestException e) {
						AmLog.d(TAG, "internalSendTrack failure.", e);
						mIsFailured = true;
					}
				});
			}

			// 送信に失敗した場合は削除しない.
			if (!mIsFailured) {
				// 期限切れデータのみ削除
				mTrackDao.deleteExpired(EXPIRED_TIME);
			}

			return null;
		}

		// RejectedExecutionExceptionを抑制する
		public void executeSafely(Void... params) {
			// A full AsyncTask executor throws RejectedExecutionException; it is logged and this
			// dispatch is dropped, leaving stored rows in place.
			try {
				super.execute(params);
			} catch (RejectedExecutionException e) {
				AmLog.e(TAG, "SendPooledTrackTask ", e);
			}
		}
	}

	/**
	 * 計測ログを保存、同時に送信.
	 */
	static final class SaveTrackTask extends AsyncTask<Boolean, Integer, Void> {

		final TrackDao mTrackDao;
		private final Solvoria mSolvoria;
		private final Map<String, String> mTrackParams;

		public SaveTrackTask(Solvoria solvoria, TrackDao trackDao,
				Map<String, String> trackParams) {
			super();
			mSolvoria = solvoria;
			mTrackDao = trackDao;
			mTrackParams = trackParams;
		}

		@Override
		protected Void doInBackground(Boolean... isSend) {
			// Works on a copy so removing the session id does not change the caller's map.
			Map<String, String> trackParams = new HashMap<String, String>();
			if (mTrackParams != null) {
				trackParams.putAll(mTrackParams);
			}

			if (AmLog.isLoggable()) {
				for (Map.Entry<String, String> entry : trackParams.entrySet()) {
					AmLog.d(TAG, entry.getKey() + ":" + entry.getValue());
				}
			}

			// SessionIDだけ抜き出し
			String sessionId = extractSessionId(trackParams);

			// Built after the session id is removed, so the id travels only in the X-SessionId
			// header.
			String query = UrlUtil.convertMapToQueryString(trackParams, "UTF-8");
			// 一旦保存
			TrackEntity track = new TrackEntity(query, sessionId);
			// Stored before any send, so a skipped or failed send still leaves the row for
			// dispatch.
			final long insertId = mTrackDao.insert(track);
			AmLog.d(TAG, "SaveTrackTask save track success. \n query : %s", query);

			// Sends only when called with exactly one argument that is true.
			if (isSend != null && isSend.length == 1 && isSend[0]) {
				// While another immediate send is running, the new row is just kept for later
				// dispatch.
				if (sLockInSending)
					return null;
				// 送信
				TrackEntity sendTrack = mTrackDao.selectById(insertId);
				// The row is reloaded by its insert id; if it cannot be found, nothing is sent.
				if (sendTrack != null) {
					// Set before the request and cleared in both callbacks.
					sLockInSending = true;
					internalSendTrack(mSolvoria, sendTrack, new AsyncResponseListener<Response>() {

						@Override
						public void onSuccess(Response response) {
							AmLog.d(TAG, "internalSendTrack success. response : %s",
									response);
							// Removes the row on success.
							mTrackDao.delete(insertId);
							sLockInSending = false;
						}

						@Override
						public void onFailure(HttpRequestException e) {
							AmLog.d(TAG, "internalSendTrack failure.", e);
							// 失敗した場合は削除しない
							sLockInSending = false;
						}
					});
				}
			}

			return null;
		}

		// RejectedExecutionExceptionを抑制する
		public void executeSafely(Boolean... params) {
			try {
				super.execute(params);
			} catch (RejectedExecutionException e) {
				// If rejected, this event is neither stored nor sent.
				AmLog.e(TAG, "SaveTrackTask ", e);
			}
		}
	}

	/**
	 * 計測ログを送信
	 */
	private static void internalSendTrack(Solvoria solvoria, TrackEntity track,
			AsyncResponseListener<Response> listener) {

		// Returns without calling the listener, so no callback runs for a null Solvoria or track.
		if (solvoria == null || track == null) {
			AmLog.e(TAG, "internalSendTrack : solvoria or track is null !");
			return;
		}

		StringBuilder urlBuilder = new StringBuilder();
		// No separator is added, so the track/log path follows the server URL directly, for
		// example a query "tz=540" gives the server URL plus "track/log?tz=540".
		urlBuilder.append(Constants.TRACK_SERVER_URL);
		urlBuilder.append("track/log");
		if (!StringUtil.isBlank(track.getQuery())) {
			urlBuilder.append("?");
			urlBuilder.append(track.getQuery());
		}
		String url = urlBuilder.toString();
		AmLog.d(TAG, "internalSendTrack url : %s", url);

		HttpRequester trackRequester = new HttpRequester.Builder(url)
				.header("User-Agent", HttpHeader.getValueUserAgent())
				.header("Accept-Encoding",
						HttpHeader.isAcceptGzip() ? HttpHeader.getValueAcceptGzip() : null)
				.header("Authorization",
						HttpHeader.getValueAuthorize(solvoria))
				.header("X-ClientId", HttpHeader.getValueClientId(solvoria))
				.header("X-SessionId", track.getSessionId())
				.create();
		// Sent as an asynchronous GET; the listener receives the success or failure.
		new PlainHttpExecutor(trackRequester).get().executeAsync(listener);
	}

	private void runOnUiThread(Runnable task) {
		// Runs the task at once on the main thread, otherwise posts it to the main looper.
		if (Thread.currentThread() != mUiThread) {
			mHandler.post(task);
		} else {
			task.run();
		}
	}
}
