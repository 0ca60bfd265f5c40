/*
 * Sends tracking events as HTTP GET requests to the tracking server's track/log endpoint, and
 * queues them in a local table while offline. send builds a query from device defaults plus caller
 * parameters and moves any session id into a header. It then either stores the event or starts a
 * background thread that sends all queued events followed by the new one, deleting each after
 * success. sendCall sends a call event at most once per calendar day and keeps the last sent day
 * in a small file. sendGetRequest assembles headers, runs the request and treats any status other
 * than 200 as a failure.
 */
package com.solvoria.android.sdk.common.core;

import android.os.Build;
import android.util.Log;

import com.solvoria.android.sdk.common.exception.BadResponseCodeException;
import com.solvoria.android.sdk.common.util.FileUtil;
import com.solvoria.android.sdk.common.util.LogUtil;
import com.solvoria.android.sdk.common.util.ResponseUtil;
import com.solvoria.android.sdk.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * TrackingApiリクエスト実行クラス
 * 
 */
public class SolvoriaTrackingClient {
    /**
     * アクション
     */
    public static enum ACTION {
        /** チュートリアル完了アクションID */
        TUTORIAL_END("tutorial_end"),
        /** ゲーム内いいねアクションID */
        LIKE("like"),
        /** フォローアクションID */
        FOLLOW("follow");

        private String action;

        private ACTION(String action) {
            this.action = action;
        }

        /**
         * Returns the string given to the constructor, e.g. LIKE returns "like".
         */
        public String getValue() {
            return this.action;
        }
    };

    /** ログ用タグ */
    private static final String TAG = SolvoriaTrackingClient.class.getSimpleName();
    /** 日時を持つファイル名 */
    private String fileName = "trackingCallDate";
    /** SDK全体の制御を行うオブジェクト */
    private SolvoriaManager manager = null;

    /**
     * コンストラクタ
     * 
     * @param manager SDK全体の制御を行うオブジェクト
     */
    public SolvoriaTrackingClient(SolvoriaManager manager) {
        this.manager = manager;
    }

    /**
     * callを送信します
     */
    public void sendCall() {
        // day is today's local midnight in millis (see getDay), so any two calls on the same
        // calendar day compare equal.
        long day = this.getDay();
        long beforeExecDate = 0;
        String beforeExecDateStr = FileUtil.loadString(((SolvoriaManagerImpl) this.manager).getContext(), this.fileName);

        // A missing or empty file leaves beforeExecDate at 0, so the day check below passes and
        // the call is sent on first run; the save in the else branch only seeds the file.
        if (beforeExecDateStr != null && !beforeExecDateStr.equals("")) {
            beforeExecDate = Long.valueOf(beforeExecDateStr);
        } else {
            FileUtil.saveString(((SolvoriaManagerImpl) this.manager).getContext(), this.fileName, String.valueOf(day));
        }

        if (LogUtil.getLogLevel() == Log.DEBUG) {
            Log.d(TAG, "day: " + day);
            Log.d(TAG, "beforeExecDate: " + beforeExecDate);
        }

        // callを送っていない日付で、OAuthトークンがある場合のみ送信
        if (day != beforeExecDate && this.manager.getOAuthToken() != null) {
            // The day is saved as soon as send returns, which is after its thread starts and
            // before that request finishes; only errors thrown inside send itself reach the catch
            // below.
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "call");
                this.send(params);
                FileUtil.saveString(((SolvoriaManagerImpl) this.manager).getContext(), this.fileName, String.valueOf(day));
            } catch (Throwable e) {
                LogUtil.w(TAG, "TrackingApi(call)リクエストに失敗しました。", e);
                // 0 never equals a current day value, so the next sendCall tries again.
                FileUtil.saveString(((SolvoriaManagerImpl) this.manager).getContext(), this.fileName, String.valueOf(0));
            }
        }
    }

    /**
     * ログ送信
     * 
     * @param params パラメータマップ
     */
    public void send(Map<String, String> params) {
        this.send(params, null);
    }

    /**
     * ログ送信
     * 
     * @param params パラメータマップ
     * @param headerListener ヘッダーのカスタマイズを行うリスナー
     */
    public void send(Map<String, String> params, final SolvoriaCustomHeaderListener headerListener) {
        // tracking系はtrackサーバーを使用する
        final String url = SolvoriaConst.TRACK_SERVER_URL + "track/log";
        // Defaults go in first, so caller params with the same key (tz, lang, platform) overwrite
        // them through putAll.
        Map<String, String> parameterMap = new HashMap<String, String>();
        // デバイスのタイムゾーン設定をパラメーターにセット
        int timeZoneOffset = TimeZone.getDefault().getRawOffset();
        // getRawOffset is in milliseconds and ignores daylight saving; it is turned into minutes,
        // e.g. 32,400,000 ms becomes 540 and a zone 5 hours behind UTC gives -300.
        if (timeZoneOffset != 0) {
            timeZoneOffset = timeZoneOffset / 1000 / 60;
        }
        parameterMap.put("tz", String.valueOf(timeZoneOffset));
        // Gives language-country such as "ja-JP"; a locale with no country yields a value ending
        // in a bare hyphen.
        parameterMap.put("lang", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
        parameterMap.put("platform", "Android" + Build.VERSION.RELEASE);
        // 引数のパラメーターをセット
        if (params != null) {
            parameterMap.putAll(params);
        }
        if (LogUtil.getLogLevel() == Log.DEBUG) {
            for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
                LogUtil.d(TAG, entry.getKey() + ":" + entry.getValue());
            }
        }

        // セッションIDはパラメーターから外してヘッダーで送る
        String sessionId = "";
        // Both key spellings are removed from the query; when both are present, session_id is
        // checked second and wins.
        if (parameterMap.containsKey("sessionId")) {
            sessionId = parameterMap.get("sessionId");
            parameterMap.remove("sessionId");
        }
        if (parameterMap.containsKey("session_id")) {
            sessionId = parameterMap.get("session_id");
            parameterMap.remove("session_id");
        }

        String query = "";
        if (parameterMap != null && parameterMap.size() != 0) {
            // Null values are sent as empty strings (see convertParameterMapToNameValuePairArray),
            // and everything is form-encoded as UTF-8.
            query = URLEncodedUtils.format(this.convertParameterMapToNameValuePairArray(parameterMap), "UTF-8");
        }

        // The event is kept as query plus session id, the same form in which it is stored and
        // later sent.
        final SolvoriaTrackInfo trackInfo = this.mapToTrackInfo(query, sessionId);
        // DAO生成
        final SolvoriaTracInfoDao dao = new SolvoriaTracInfoDao(((SolvoriaManagerImpl) this.manager).getContext());

        // オフラインの場合はログを保存して処理を抜ける
        if (!this.manager.isOnline()) {
            // Offline events are only stored; they go out with the next send made while online.
            try {
                dao.insert(trackInfo);
                LogUtil.d(TAG, "オフラインなのでリクエストを保存して処理を抜けます。");
            } catch (Exception e) {
                LogUtil.e(TAG, "行動ログの保存に失敗しました。", e);
            }
        } else {
            // ヘッダーセットアップ
            final Map<String, String> headerMap = new HashMap<String, String>();
            // One header map is shared by every request the thread sends for this call.
            headerMap.put("X-ClientId", this.manager.getClientId());
            // 未送信のリスト取得
            final List<SolvoriaTrackInfo> list = dao.selectList();
            // The new event is not stored yet and goes last, after all queued events in the order
            // selectList returns them.
            list.add(trackInfo);

            // メインスレッドでのネットワークI/Oは出来ないのでスレッド生成
            Thread t = new Thread(new Runnable() {
                public void run() {
                    // 該当レコードと未送信のもの全て送信
                    for (int i = 0; i < list.size(); i++) {
                        SolvoriaTrackInfo ati = list.get(i);
                        try {
                            // セッションIDがあればヘッダーにセット
                            if (!StringUtil.isBlank(ati.sessionId)) {
                                headerMap.put("X-SessionId", ati.sessionId);
                            }
                            // Requests run one after another on this thread; each event is deleted
                            // by its id only after its request returns without error.
                            SolvoriaTrackingClient.this.sendGetRequest(url, ati.query, headerMap, headerListener);
                            dao.deleteById(ati.id);
                        } catch (Throwable e) {
                            LogUtil.w(TAG, "TrackingApiリクエストに失敗しました。", e);
                            // 該当レコードは未保存のため、次回送信用に保存する
                            try {
                                // On the first failure the new event is stored and the loop stops,
                                // so queued events not yet sent stay in the table for a later
                                // attempt.
                                dao.insert(trackInfo);
                            } catch (Exception ex) {
                                LogUtil.e(TAG, "行動ログの保存に失敗しました。", ex);
                            }
                            break;
                        }
                    }

                }
            });
            // send returns right after starting the thread, so callers never see network errors
            // from it.
            t.start();

        }
    }

    /**
     * Sends one GET to url, adding query after '?' when it is not blank. It throws on any
     * transport error or a non-200 status; the response body is read and logged but not returned.
     */
    private void sendGetRequest(String url, String query, Map<String, String> headerMap,
            SolvoriaCustomHeaderListener customHeaderListener) throws Throwable {
        HttpUriRequest method = null;
        if (!StringUtil.isBlank(query)) {
            method = new HttpGet(url + "?" + query);
        } else {
            method = new HttpGet(url);
        }

        HttpClient client = null;
        HttpResponse response = null;
        try {
            client = ((SolvoriaManagerImpl) this.manager).createHttpClient();
            // ユーザーエージェントのセット
            if (SolvoriaManagerImpl.userAgent == null || SolvoriaManagerImpl.userAgent.equals("")) {
                method.setHeader(new BasicHeader("User-Agent", SolvoriaConst.USER_AGENT));
            } else {
                // A configured user agent is put in front of the SDK agent, with a space between
                // them.
                method.setHeader(new BasicHeader("User-Agent", SolvoriaManagerImpl.userAgent + " "
                        + SolvoriaConst.USER_AGENT));
            }
            // 追加ヘッダーのセット
            if (headerMap != null && headerMap.size() != 0) {
                Set<Map.Entry<String, String>> entrySet = headerMap.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    // setHeader replaces any earlier header of the same name, so map entries
                    // override the defaults set above.
                    method.setHeader(entry.getKey(), entry.getValue());
                }
            }
            if (this.manager.getOAuthToken() != null) {
                // Set after the header map, so it replaces any Authorization entry there; the
                // value is "OAuth " + access token + "_" + client id.
                method.setHeader(new BasicHeader("Authorization", "OAuth "
                        + this.manager.getOAuthToken().getAccessToken() + "_" + SolvoriaConst.CLIENT_ID));
            }

            if (SolvoriaConst.ACCEPT_HEADER_GZIP_DEFLATE) {
                method.setHeader(new BasicHeader("Accept-Encoding", "gzip,deflate"));
            }

            if (customHeaderListener != null) { // カスタマイズリスナーがセットされていればヘッダーを設定
                LogUtil.d(TAG, "リクエストヘッダーの設定");
                // The listener calls run last, so headers they set take precedence over everything
                // set above.
                customHeaderListener.setHeader(method);
                customHeaderListener.setOAuthHeader(method);
            }

            // Logs every header at DEBUG or any more verbose level.
            if (LogUtil.getLogLevel() <= Log.DEBUG) {
                Header[] headers = method.getAllHeaders();
                for (Header h : headers) {
                    // 認証情報はログに出さない
                    String value = "Authorization".equalsIgnoreCase(h.getName()) ? "****" : h.getValue();
                    LogUtil.d(TAG, "Headers:" + h.getName() + " " + value);
                }
            }
            this.debugLog("[req]" + method.getURI().toString());
            response = client.execute(method);
            this.debugLog("[res]" + method.getURI().toString());
        } catch (Throwable e) {
            if (method != null) {
                // Aborting releases the request's connection before the original error is rethrown
                // to the caller.
                method.abort();
            }
            throw e;
        }
        if (response != null) {
            try {
                int status = response.getStatusLine().getStatusCode();
                // 200 以外なら即失敗
                if (status != 200) {
                    throw new BadResponseCodeException(status);
                }
                HttpEntity entity = response.getEntity();
                // テキストレスポンス取得
                String responseStr = ResponseUtil.getGzipResponse(entity);
                LogUtil.d(TAG, "レスポンス：" + responseStr);
                try {
                    // Errors from consumeContent are swallowed, so a request with status 200 still
                    // counts as sent.
                    entity.consumeContent();
                } catch (Exception e) {
                }

            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * NameValuePairに変換
     * 
     * @param parameterMap
     * @return NameValuePairのList
     */
    private List<NameValuePair> convertParameterMapToNameValuePairArray(Map<String, String> parameterMap) {
        // Every entry is kept, with null values replaced by empty strings so the key still
        // appears, e.g. {a=1, b=null} encodes as a=1&b= in map iteration order.
        List<NameValuePair> list = new ArrayList<NameValuePair>(parameterMap.size());
        for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
            if (entry.getValue() != null) {
                list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            } else {
                list.add(new BasicNameValuePair(entry.getKey(), ""));
            }
        }
        return list;
    }

    /**
     * QueryString形式に変換
     * 
     * @param parameterMap
     * @return query
     */
    private String convertParameterMapToString(Map<String, String> parameterMap) {
        // Joins entries as key=value with "&" and no URL-encoding; null values give an empty
        // value, e.g. {a=1, b=null} yields "a=1&b=".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
            if (sb.length() != 0) {
                sb.append("&");
            }
            sb.append(entry.getKey());
            sb.append("=");
            if (entry.getValue() != null) {
                sb.append(entry.getValue());
            } else {
                sb.append("");
            }
        }
        return sb.toString();
    }

    /**
     * クエリとセッションIDからDtoに変換
     * 
     * @param query
     * @param sessionId
     * @return dto
     */
    private SolvoriaTrackInfo mapToTrackInfo(String query, String sessionId) {
        SolvoriaTrackInfo trackInfo = new SolvoriaTrackInfo();
        trackInfo.query = query;
        trackInfo.sessionId = sessionId;
        return trackInfo;
    }

    /**
     * ログを出力
     * 
     * @param message 
     */
    private void debugLog(String message) {
        // Writes only when the level is exactly DEBUG, under the HTTP_TRACE tag.
        if (LogUtil.getLogLevel() == Log.DEBUG) {
            LogUtil.d("HTTP_TRACE", message);
        }
    }

    /**
     * 日付を返します
     * 
     * @return day
     */
    private long getDay() {
        // Copies year, month and day of the current time into a cleared Calendar and drops the
        // time of day, e.g. 09:15 and 23:50 on one day both give that day's 00:00 in the default
        // time zone, in millis.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTimeInMillis(System.currentTimeMillis());
        Calendar retCal = Calendar.getInstance();
        retCal.clear();
        retCal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        retCal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        retCal.set(Calendar.DATE, cal.get(Calendar.DATE));
        return retCal.getTimeInMillis();
    }
}
