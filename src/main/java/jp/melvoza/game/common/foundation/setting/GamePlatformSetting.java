/*
 * Exposes platform-wide settings read once from the "game_platform" bundle into public static
 * final fields when the class is first initialized. The fields are built with the BaseSetting
 * helpers, so they are trimmed strings, space-separated lists or a colon-paired map, and a missing
 * key gives an empty value rather than null. Static initializers run in textual order, which is
 * why the bundle field must stay above the fields that read it.
 */
package jp.melvoza.game.common.foundation.setting;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;

public class GamePlatformSetting extends BaseSetting {
    /**
     * getBundle uses the default locale; if no "game_platform" bundle is found it throws during
     * class initialization, so the first access to any field here fails.
     */
    private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("game_platform");

    /**
     * ゲーム課金ページURL
     */
    public static final String URL_BUY_COIN = getString("URL_BUY_COIN", resourceBundle);
    /**
     * ゲームのnativeapi用URL
     */
    public static final String GAME_NATIVE_API_URL = getString("GAME_NATIVE_API_URL", resourceBundle);
    /**
     * バージョンチェックのパス
     */
    public static final String VERSION_CHECK_PATH = getString("VERSION_CHECK_PATH", resourceBundle);
    /**
     * ユーザーセッションAPIのURL
     */
    public static final String GAME_COMMON_API_USER_SESSION_API_URL = getString("GAME_COMMON_API_USER_SESSION_API_URL", resourceBundle);
    /**
     * userAgentの定数
     */
    public static final String USERAGENT_CONSTANT = getString("USERAGENT_CONSTANT", resourceBundle);
    /**
     * ログインのドメインリスト
     */
    public static final List<String> LOGIN_DOMAIN_LIST = getList("LOGIN_DOMAIN_LIST", resourceBundle);
    /**
     * ブラウザが起動するドメインリスト
     */
    public static final List<String> BROWSER_START_DOMAIN_LIST = getList("BROWSER_START_DOMAIN_LIST", resourceBundle);
    /**
     * フッタリンクを非表示にするドメインリスト
     */
    public static final List<String> FOOTER_LINK_DISABLE_LIST = getList("FOOTER_LINK_DISABLE_LIST", resourceBundle);
    /**
     * ログイン制御用にパラメータに格納されているID用の名称
     */
    public static final String PARAM_NAME_FRM_ID = getString("PARAM_NAME_FRM_ID", resourceBundle);
    /**
     * 自前課金ページURL
     */
    public static final String DEKA_BUY_COIN_URL = getString("DEKA_BUY_COIN_URL", resourceBundle);
    /**
     * ゲームの会員規約
     */
    public static final String RULES_URL = getString("RULES_URL", resourceBundle);
    /**
     * URLスキーマのマップ
     */
    public static final LinkedHashMap<String, String> URL_SCHEMA_MAP = getMap("URL_SCHEMA_MAP", resourceBundle);
    /**
     * ポップアップ通知表示要否判定API
     */
    public static final String GP_NOTI_API_URL = getString("GP_NOTI_API_URL", resourceBundle);
}
