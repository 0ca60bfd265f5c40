/*
 * Holds the tracking SDK's constants: server URLs built from the "camp" resource bundle, request
 * parameter names and values, storage keys, file names, log tags and limits. FILE_MAP ties the
 * storage keys to the file names that hold their data. String and int constants set from literals
 * are inlined where they are used, so reading them does not initialise the class. Reading any
 * constant built at run time, such as ACT_URL or SDK_USER_AGENT, runs the bundle lookups and the
 * static block. A missing "camp" bundle or key then fails that initialisation.
 */
package jp.co.cyberagent.camp.constant;

import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * CAMP SDK で利用する定数クラス<br>
 *
 */
public final class TrackingConst {

    /**
     * A private constructor keeps the class from being instantiated.
     */
    private TrackingConst() {}

    // ドメイン制御記述 (hosts come from the "camp" setting)
    private static final ResourceBundle SETTING = ResourceBundle.getBundle("camp");
    private static final String PG_URL = SETTING.getString("PG_URL");
    private static final String ACT_DOMAIN = SETTING.getString("ACT_DOMAIN");

    // URL
    public static final String ACT_URL = ACT_DOMAIN + "/s/";
    public static final String CV_URL = PG_URL + "/s/";
    public static final String ACT_INFO_URL = ACT_DOMAIN + "/if/";
    public static final String PG_SERVER_CHECK_URL = PG_URL + "/sp.socket.check";
    public static final String ACT_SERVER_CHECK_URL = ACT_DOMAIN + "/sp.socket.check";

    // URLチェックタイムアウト時間(ミリ秒)
    public static final int URL_CHECK_TIMEOUT = 3000;

    public static final String CAMP_DATE_FORMAT_PATTERN = "yyyyMMdd";
    /**
     * A single S prints milliseconds unpadded, so 5 ms appends "5" and 123 ms appends "123",
     * giving IDs of 15 to 17 characters.
     */
    public static final String CAMP_APL_ID_DATE_FORMAT_PATTERN = "yyyyMMddHHmmssS";
    /**
     * A fixed locale and time zone keep formatted dates the same whatever the device settings.
     */
    public static final Locale CAMP_DATE_LOCALE = Locale.JAPAN;
    public static final TimeZone CAMP_DATE_TIMEZONE = TimeZone.getTimeZone("Asia/Tokyo");

    // CAMP 定数
    public static final String CAMP_BROWSER_LAUNCH_OFF = "0";
    public static final String CAMP_BROWSER_LAUNCH_ON = "1";

    // 遷移後に設定されるreferrer文字列
    public static final String CAMP_REFERRER_HEADER = "camp";

    // オプトアウト設定画面モジュール名
    public static final String CAMP_OPTOUT_POLICY_ACTIVITY_CLASS = "jp.co.cyberagent.camp.activity.CampOptOutActivity";
    // オプトアウト設定画面参照URL
    public static final String CAMP_OPTOUT_VIEW_URL = SETTING.getString("OPTOUT_VIEW_URL");

    // KEY 定義　start
    public static final String KEY_VER = "ver";
    public static final String KEY_OS_ROOT = "b";
    public static final String KEY_OS = "o";
    public static final String KEY_OS_VER = "ov";
    public static final String KEY_RF = "rf";
    public static final String KEY_AD_ID = "adid";
    public static final String KEY_PRC = "prc";
    public static final String KEY_ACT_FLAG = "a";
	public static final String KEY_I4C = "i4c";
	public static final String KEY_I4U = "i4u";
	public static final String KEY_I4AU = "i4au";
	public static final String KEY_I4SA = "i4sa";
    public static final String KEY_AD_ENABLED = "aden";
    public static final String KEY_FB_ATTR = "attr";
    public static final String KEY_MEDIA_ATTR_TYPE = "attype";
    public static final String KEY_APL_ID = "aplid";
    public static final String KEY_APL_VER = "av";
    public static final String KEY_CV = "cv";
    public static final String KEY_APL_ENABLED = "apen";
    public static final String KEY_SBR = "sbr";
    public static final String KEY_EX1 = "ex1";
    public static final String KEY_EX2 = "ex2";
    public static final String KEY_EX3 = "ex3";
    public static final String KEY_EX4 = "ex4";
    public static final String KEY_EX5 = "ex5";
    public static final String KEY_EX6 = "ex6";
    public static final String KEY_EX7 = "ex7";
    public static final String KEY_EX8 = "ex8";
    public static final String KEY_EX9 = "ex9";
    public static final String KEY_EX10 = "ex10";
    // KEY 定義　end

    // 値 定義　start
    // action flag
    public static final String ACT_FLAG_OFF = "0";
    public static final String ACT_FLAG_ON = "1";
    public static final String MST_OS_SP_ID = "2";
    public static final String SDK_VER = "a3.3.1";
    public static final String SDK_TAG = "CAMP_SDK";
    /**
     * Evaluated once, at class initialisation, from the device's Build fields. For example,
     * release 10, SDK 29, product p and model m give "CAMP_SDK Version/a3.3.1  (Android 10;
     * SDK/29; p m)", with two spaces before the parenthesis.
     */
    public static final String SDK_USER_AGENT = SDK_TAG + " Version/" + SDK_VER + "  (Android " + Build.VERSION.RELEASE + "; SDK/" + Build
            .VERSION.SDK_INT + "; " + Build.PRODUCT + " " + Build.MODEL + ")";
    // 値 定義　end

    // ファイル内データ識別キー　start
    public static final String KEY_METHOD = "method";
    public static final String KEY_LAUNCH_FLAG = "KEY_BROWSER_LAUNCH_FLAG";
    public static final String KEY_CV_PARAM = "KEY_CV_PARAMETER";
    public static final String KEY_LTV_PARAM = "KEY_LTV_PARAMETER";
    public static final String KEY_APL_PARAM = "KEY_APL_PARAMETER";
    public static final String KEY_CV_PAGE_URL = "KEY_CV_PAGE_URL";
    public static final String KEY_CV_PERIOD = "KEY_CV_PERIOD";
    public static final String KEY_APL_DL_DATE = "CAMP_APP_DL_DATE";
    public static final String KEY_APL_KEY = "KEY_APL_KEY_FILE";
    public static final String KEY_UPDATE_CV_PAGE_URL = "KEY_UPDATE_CV_PAGE_URL";
    public static final String KEY_ADVERTISING_ENABLED_UPD_DATE = "ADVERTISING_ENABLED_UPD_DATE";
    public static final String KEY_ADVERTISING_ENABLED_PARAM = "KEY_ADVERTISING_ENABLED_PARAMETER";
    public static final String KEY_ADVERTISING_ENABLED = "advertising_enabled";

	// 設定ファイル格納key
	public static final String KEY_CONF_URL = "url";
	public static final String KEY_CONF_UPD_URL = "update_url";
	public static final String KEY_CONF_APL = "aplid";
	public static final String KEY_CONF_I4C = "i4c";
    // ファイル内データ識別キー　end

    // ログ出力メッセージ　タグ部分　start
    public static final String MESSAGE_TYPE_ERROR = "[CAMP:ERROR]";
    public static final String MESSAGE_TYPE_WARN = "[CAMP:WARN]";
    public static final String MESSAGE_TYPE_INFO = "[CAMP:INFO]";
    public static final String MESSAGE_TYPE_DEBUG = "[CAMP:DEBUG]";
    // ログ出力メッセージ　タグ部分　end

    // データ保存用ファイル名　start
    public static final String LAUNCH_CONFIG_FILE = "camp_launch.config";
    public static final String CV_PARAM_CONFIG_FILE = "camp_cv_param.config";
    public static final String LTV_PARAM_CONFIG_FILE = "camp_ltv_param.config";
    public static final String APL_PARAM_CONFIG_FILE = "camp_apl_param.config";
    public static final String CV_PAGE_URL_CONFIG_FILE = "camp_url.config";
    public static final String CV_PERIOD_CONFIG_FILE = "camp_cv_period.config";
    public static final String APL_KEY_FILE = "camp_apl_key.config";
    public static final String UPDATE_CV_PAGE_URL_CONFIG_FILE = "camp_update_url.config";
    public static final String ADVERTISING_ENABLED_PARAM_CONFIG_FILE = "camp_advertising_enabled_param.config";
    // データ保存用ファイル名　end
    // 最大ＣＶＩＤの値
    public static final int MAX_CV_ID = 999;

    /**
     * Filled once by the static block below with nine entries. Storage keys not put there, such as
     * KEY_APL_DL_DATE or KEY_METHOD, map to null.
     */
    public static final Map<String, String> FILE_MAP = new HashMap<String, String>();
    static {
        FILE_MAP.put(KEY_LAUNCH_FLAG, LAUNCH_CONFIG_FILE);
        FILE_MAP.put(KEY_CV_PARAM, CV_PARAM_CONFIG_FILE);
        FILE_MAP.put(KEY_LTV_PARAM, LTV_PARAM_CONFIG_FILE);
        FILE_MAP.put(KEY_APL_PARAM, APL_PARAM_CONFIG_FILE);
        FILE_MAP.put(KEY_CV_PAGE_URL, CV_PAGE_URL_CONFIG_FILE);
        FILE_MAP.put(KEY_UPDATE_CV_PAGE_URL, UPDATE_CV_PAGE_URL_CONFIG_FILE);
        FILE_MAP.put(KEY_CV_PERIOD, CV_PERIOD_CONFIG_FILE);
        FILE_MAP.put(KEY_APL_KEY, APL_KEY_FILE);
        FILE_MAP.put(KEY_ADVERTISING_ENABLED_PARAM, ADVERTISING_ENABLED_PARAM_CONFIG_FILE);
    }

    // デフォルトのセッション破棄時間
    public static final int DEFAULT_CV_PERIOD_DAY = 730;
    // カスタム設定時のセッション破棄時間
    public static final int CUSTOM_CV_PERIOD_MAX_DAY = 730;

}
