/*
 * Holds per-game settings read from the "game" bundle into static final fields at class
 * initialization, covering domains, footer links, feature flags, API keys, notification and
 * tracking values. The lists FOOTER_LINK_DISABLE_LIST and BROWSER_START_DOMAIN_LIST share names
 * with fields in GamePlatformSetting but come from a different bundle, so the two sets can hold
 * different values. Boolean flags read as false when their key is missing, and USE_GUEST_PLAY,
 * though boxed, is never null because getBoolean returns a primitive that is autoboxed.
 */
package jp.melvoza.game.common.foundation.setting;

import java.util.List;
import java.util.ResourceBundle;

public class GameSetting extends BaseSetting {
    /**
     * Must be declared before the fields below, since static fields initialize top to bottom and
     * each of them reads this bundle.
     */
    private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("game");

    /**
     * Every String field here is trimmed and is "" when its key is absent, never null.
     */
    public static final String GAME_DOMAIN = getString("GAME_DOMAIN", resourceBundle);
    public static final String URL_HOME = getString("URL_HOME", resourceBundle);
    public static final String AUTH_DOMAIN = getString("AUTH_DOMAIN", resourceBundle);
    public static final String BASICAUTH_USERNAME = getString("BASICAUTH_USERNAME", resourceBundle);
    public static final String BASICAUTH_PASS = getString("BASICAUTH_PASS", resourceBundle);
    public static final String GAME_CODE = getString("GAME_CODE", resourceBundle);
    /**
     * When this is empty, passing it to CookieUtil.getCookie returns "" at once without reading
     * any cookies.
     */
    public static final String COOKIE_NAME_SESSION = getString("COOKIE_NAME_SESSION", resourceBundle);
    public static final String BUNDLE_ID = getString("BUNDLE_ID", resourceBundle);
    /**
     * The five footer links are separate keys; any key left out of the bundle gives an empty
     * string for that slot.
     */
    public static final String FOOTER_LINK_URL1 = getString("FOOTER_LINK_URL1", resourceBundle);
    public static final String FOOTER_LINK_URL2 = getString("FOOTER_LINK_URL2", resourceBundle);
    public static final String FOOTER_LINK_URL3 = getString("FOOTER_LINK_URL3", resourceBundle);
    public static final String FOOTER_LINK_URL4 = getString("FOOTER_LINK_URL4", resourceBundle);
    public static final String FOOTER_LINK_URL5 = getString("FOOTER_LINK_URL5", resourceBundle);
    /**
     * フッタリンクを非表示にするドメインリスト
     */
    public static final List<String> FOOTER_LINK_DISABLE_LIST = getList("FOOTER_LINK_DISABLE_LIST", resourceBundle);
    /**
     * ブラウザが起動するドメインリスト
     */
    public static final List<String> BROWSER_START_DOMAIN_LIST = getList("BROWSER_START_DOMAIN_LIST", resourceBundle);
    /**
     * アプリスキーム
     */
    public static final String APP_SCHEME = getString("APP_SCHEME", resourceBundle);
    /**
     * 記事アプリコード
     */
    public static final String MAG_APP_CODE = getString("MAG_APP_CODE", resourceBundle);
    /**
     * 記事APIキー
     */
    public static final String MAG_API_KEY = getString("MAG_API_KEY", resourceBundle);
    /**
     * ボタン表示をテキストで代用フラグ
     */
    public static final boolean BUTTON_TEXT = getBoolean("BUTTON_TEXT", resourceBundle);
    /**
     * かんたんログインを行わないかのフラグ
     */
    public static final boolean DISABLE_EASY_LOGIN = getBoolean("DISABLE_EASY_LOGIN", resourceBundle);
    /**
     * BUGSENSEのAPIキー
     */
    public static final String BUGSENSE_APIKEY = getString("BUGSENSE_APIKEY", resourceBundle);
    /**
     * エアブレーキのAPIキー
     */
    public static final String AIRBRAKE_APIKEY = getString("AIRBRAKE_APIKEY", resourceBundle);
    /**
     * HWA機能を無効にするデバイスリスト
     */
    public static final List<String> DISABLE_HWA_BUILD_MODEL_LIST = getList("DISABLE_HWA_BUILD_MODEL_LIST", resourceBundle);
    /**
     * ポップアップ通知におけるゲームコード
     */
    public static final String GP_NOTI_GAME_CODE = getString("GP_NOTI_GAME_CODE", resourceBundle);
    /**
     * ポップアップ通知におけるゲームキー
     */
    public static final String GP_NOTI_GAME_KEY = getString("GP_NOTI_GAME_KEY", resourceBundle);
    /**
     * ポップアップ通知におけるゲームシークレット
     */
    public static final String GP_NOTI_GAME_SECRET = getString("GP_NOTI_GAME_SECRET", resourceBundle);
    /**
     * プッシュ通知におけるGoogleのsenderID
     */
    public static final String GOOGLE_SENDER_ID = getString("GOOGLE_SENDER_ID", resourceBundle);
    /**
     * ブートストラップのURL
     */
    public static final String BOOT_STRAP_URL = getString("BOOT_STRAP_URL", resourceBundle);

    /**
     * チュートリアルの終了URL
     */
    public static final String TUTORIAL_FINISH_URL = getString("TUTORIAL_FINISH_URL", resourceBundle);
    /**
     * AGPのベースWindowのURL
     */
    public static final String AGP_WINDOW_URL = getString("AGP_WINDOW_URL", resourceBundle);
    /**
     * インセンティブウォールのURL
     */
    public static final String INCENTIVE_WALL_URL = getString("INCENTIVE_WALL_URL", resourceBundle);

    /**
     * CVトラッキングに使うURL
     */
    public static final List<String> CAMP_TRACKING_URL = getList("CAMP_TRACKING_URL", resourceBundle);
    /**
     * Parsed like CAMP_TRACKING_URL, split on spaces with empty tokens dropped; this class does
     * not compare the sizes of the two lists.
     */
    public static final List<String> CAMP_TRACKING_NUMBERS = getList("CAMP_TRACKING_NUMBERS", resourceBundle);

    /**
     * ゲスト用アカウントを有効にするか
     */
    public static final Boolean USE_GUEST_PLAY = getBoolean("USE_GUEST_PLAY", resourceBundle);

    /**
     * Foxのスタートアップコンバージョン送信URL
     */
    public static final String FOX_START_UP_CONVERSION_URL = getString("FOX_START_UP_CONVERSION_URL", resourceBundle);

}
