/*
 * Records an error report on the device and uploads every stored report to the frontend server's
 * logger endpoint. Each send call turns an exception into text, formats it as a tab-separated line
 * and inserts it into the CUSTOM_LOG table through the DAO. When the manager reports it is online,
 * the call then reads all stored rows and posts them from a new background thread. The success and
 * failure callbacks both write a day value to a file and delete the rows that were posted. The
 * manager passed to the constructor must be a SolvoriaManagerImpl, because the Android context is
 * obtained through that cast.
 */
package com.solvoria.android.sdk.common.core;

import android.os.Build;

import com.solvoria.android.sdk.common.exception.BadResponseCodeException;
import com.solvoria.android.sdk.common.util.FileUtil;
import com.solvoria.android.sdk.common.util.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * LogClient
 */
public class SolvoriaCustomLogClient {

    private static final String TAG = SolvoriaCustomLogClient.class.getSimpleName();

    /**
     * Name of the file, written through FileUtil, that holds the last upload day as a string: the
     * midnight milliseconds on success and 0 on failure.
     */
    private String fileName = "solvoriaServerLog";

    /**
     * Supplies the online check, the app version name and the POST request, and supplies the
     * Android context through the SolvoriaManagerImpl cast.
     */
    private SolvoriaManager manager = null;

    /**
     * Constructor
     * 
     * @param manager
     */
    public SolvoriaCustomLogClient(SolvoriaManager manager) {

        this.manager = manager;
    }

    /**
     * send server log
     * 
     * @param category
     *            カテゴリ
     * @param exception
     *            例外
     */
    public void send(String category, Throwable exception) {

        // A null exception becomes an empty message, so the stored line then ends with the
        // category followed by an empty last field.
        this.send(category, this.getStackTraceString(exception));
    }

    /**
     * send server log
     * 
     * @param category
     *            カテゴリ
     * @param exceptionReplacement
     *            代替文字列
     */
    public void send(String category, String exceptionReplacement) {

        // Built on each call from the frontend base URL; the background thread below captures this
        // final local.
        final String url = SolvoriaConst.FRONTEND_SERVER_URL + "api/native/logger";

        String time = this.getIso8601ExtendedFormatUtc();
        LogUtil.d(TAG, "ServerLog time:" + time);

        LogUtil.d(TAG, "ServerLog original message:" + exceptionReplacement);
        // Replaces the raw text with the seven-field tab-separated line, which is both stored and
        // uploaded.
        exceptionReplacement = this.getFormatMessage(category, exceptionReplacement);
        LogUtil.d(TAG, "ServerLog message:" + exceptionReplacement);

        final SolvoriaCustomLog log = new SolvoriaCustomLog();
        log.time = time;
        log.message = exceptionReplacement;

        // 例外を保存
        final SolvoriaCustomLogDao dao = new SolvoriaCustomLogDao(((SolvoriaManagerImpl) this.manager).getContext());
        // A new DAO is made on each call, and its synchronized methods lock only that instance,
        // which the background thread shares. An insert failure is only logged, so the upload
        // below still runs with whatever rows are already stored.
        try {
            dao.insert(log);
        } catch (Exception e) {
            LogUtil.e(TAG, "サーバーログの保存に失敗しました。", e);
        }

        // 実行当日かどうかを判定
        final long day = this.getDay();
        // isExec always returns true, so the once-a-day early return never happens; day is still
        // the value saved after a successful upload.
        final boolean isExec = this.isExec(day);
        if (!isExec) {
            LogUtil.d(TAG, "前回実行から１日経ってないので処理を抜けます。");
            return;
        }

        // オンラインかどうか判定
        if (!this.manager.isOnline()) {
            // When offline, the new row stays in the table, and the next send call that finds the
            // device online picks it up.
            LogUtil.d(TAG, "オフラインなので処理を抜けます。");
            return;
        }

        // 端末に保存している例外データを取得
        final List<SolvoriaCustomLog> list = dao.selectList();

        // スレッド生成
        Thread t = new Thread(new Runnable() {

            // The list was read on the calling thread before this thread starts, so it includes
            // the row just inserted if that insert succeeded.
            @Override
            public void run() {

                // 送信用のログ形式に変換
                List<CustomLog> serverLogList = new ArrayList<CustomLog>();

                // Copies only message and time into each CustomLog. The id stays on the
                // SolvoriaCustomLog so the callbacks can delete by it, and an entry that fails to
                // copy is logged and left out of the upload.
                for (int i = 0; i < list.size(); i++) {
                    SolvoriaCustomLog asl = list.get(i);
                    try {
                        CustomLog serverLog = new CustomLog();
                        serverLog.message = asl.message;
                        serverLog.time = asl.time;
                        serverLogList.add(serverLog);
                    } catch (Throwable e) {
                        LogUtil.w(TAG, "サーバーログの追加に失敗しました。", e);
                    }
                }

                SolvoriaCustomLogData data = new SolvoriaCustomLogData();
                data.data = serverLogList;

                SolvoriaApiTask apiTask = new SolvoriaApiTask();

                /*
                 * 設定
                 */
                SolvoriaApiSetting setting = SolvoriaApiSetting.getDefault();

                /*
                 * リクエスト送信
                 */
                SolvoriaCustomLogClient.this.manager.sendPostRequestWithoutAuthority(apiTask, setting, url, data,
                        new String[] {},
                        new SolvoriaRequestListener<Void>() {

                            // Saves the local midnight, in milliseconds, of the day the send
                            // started, then deletes each posted row by id; rows inserted after
                            // selectList ran are not in list and remain.
                            @Override
                            public void onSuccess(Void t) {

                                LogUtil.d(TAG, "onSuccess");

                                LogUtil.w(TAG, "送信に成功しました。実行日 :" + String.valueOf(day));

                                // 実行日を保持
                                FileUtil.saveString(((SolvoriaManagerImpl) SolvoriaCustomLogClient.this.manager).getContext(),
                                        SolvoriaCustomLogClient.this.fileName,
                                        String.valueOf(day));

                                for (int i = 0; i < list.size(); i++) {
                                    SolvoriaCustomLog asl = list.get(i);
                                    try {
                                        dao.deleteById(asl.id);
                                    } catch (Throwable e) {
                                        LogUtil.w(TAG, "サーバーログの削除に失敗しました。id :" + asl.id, e);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable exception) {

                                // Writes 0 as the day and deletes the posted rows just as
                                // onSuccess does, so after a failed request those reports are no
                                // longer in the table.
                                LogUtil.d(TAG, "onFailure");

                                LogUtil.w(TAG, "送信に失敗しました。実行日を0にリセットします。");

                                // 実行日を保持（リセット）
                                FileUtil.saveString(((SolvoriaManagerImpl) SolvoriaCustomLogClient.this.manager).getContext(),
                                        SolvoriaCustomLogClient.this.fileName,
                                        String.valueOf(0));

                                for (int i = 0; i < list.size(); i++) {
                                    SolvoriaCustomLog asl = list.get(i);
                                    try {
                                        dao.deleteById(asl.id);
                                    } catch (Throwable e) {
                                        LogUtil.w(TAG, "サーバーログの削除に失敗しました。id :" + asl.id, e);
                                    }
                                }
                            }
                        },
                        new SolvoriaReponseConverter<Void>() {

                            // The response body is only logged; returning null fits the Void
                            // result that onSuccess receives.
                            @Override
                            public Void convert(String responseStr) throws Exception {

                                LogUtil.d(TAG, "convert responseStr:" + responseStr);
                                return null;
                            }
                        });
            }
        });

        // スレッド実行
        t.start();
    }

    /**
     * 現在日時を ISO 8601 拡張形式の文字列で取得します。
     * 
     * @return 日時文字列
     */
    private String getIso8601ExtendedFormatUtc() {

        SimpleDateFormat iso8601Format = new SimpleDateFormat();
        // The pattern gives date, time to milliseconds and a numeric offset such as +0900; the
        // zone set on the next lines is read from the formatter itself, so the formatter keeps the
        // zone it started with.
        iso8601Format.applyPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        TimeZone utc = iso8601Format.getTimeZone();
        iso8601Format.setTimeZone(utc);
        return iso8601Format.format(new Date());
    }

    /**
     * 現在の日付の0時0分0秒をミリ秒で取得します。
     * 
     * @return long 現在の日を取得
     */
    private long getDay() {

        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTimeInMillis(System.currentTimeMillis());

        // Copies only year, month and date from the current time into a cleared calendar, so hour,
        // minute, second and millisecond stay zero; any moment on one local day yields that day's
        // midnight in epoch milliseconds.
        Calendar retCal = Calendar.getInstance();
        retCal.clear();
        retCal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        retCal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        retCal.set(Calendar.DATE, cal.get(Calendar.DATE));

        return retCal.getTimeInMillis();
    }

    /**
     * 送信用のタブ区切りメッセージを組み立てます。
     * 
     * @return メッセージ
     */
    private String getFormatMessage(String category, String exceptionReplacement) {
        // Fields in order are the fixed platform text, OS release, device model, app version name,
        // level, category and message. LOG_LEVEL.ERROR is concatenated through the enum's default
        // toString, which gives the name ERROR rather than the lowercase value.
        return "Android" + "\t" + Build.VERSION.RELEASE + "\t" + Build.MODEL + "\t"
                + this.manager.getApplicationVersionName() + "\t"
                + LOG_LEVEL.ERROR + "\t" + category + "\t" + exceptionReplacement;
    }

    /**
     * 送信処理を実行するかどうかを判定します。常に実行します。
     * 
     * @param day
     * @return 常に true
     */
    private boolean isExec(long day) {

        // The day argument is not consulted.
        return true;
    }

    /**
     * ログ出力レベルを定義します。
     */
    public enum LOG_LEVEL {
        /**
         * warningです。
         */
        WARNING("warning"),

        /**
         * ERRORです。
         */
        ERROR("error"),

        /**
         * FATALです。
         */
        FATAL("fatal");

        /**
         * Lowercase text for each level, returned by getValue; getFormatMessage does not use it.
         */
        private String value;

        private LOG_LEVEL(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * 例外をログに書き出す形式に変換します。
     * 
     * @param exception
     *            例外
     */
    private String getStackTraceString(Throwable exception) {
        // Null gives an empty string rather than a message block.
        if (exception == null) {
            return "";
        } else {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            exception.printStackTrace(printWriter);

            // The layout is a leading line separator, the message line, an optional result line
            // and then the full printed stack trace.
            String log = System.getProperty("line.separator") + "message: " + exception.getMessage()
                    + System.getProperty("line.separator");
            // Only a BadResponseCodeException adds a result line, and only when its result is
            // non-null, using that object's toString.
            if (exception instanceof BadResponseCodeException) {
                BadResponseCodeException e = (BadResponseCodeException) exception;
                Object result = e.getResult();
                if (result != null) {
                    log += "result: " + result.toString() + System.getProperty("line.separator");
                }
            }
            log += stringWriter.toString();

            return log;
        }
    }

}
