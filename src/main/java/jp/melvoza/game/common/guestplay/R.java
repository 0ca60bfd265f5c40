package jp.melvoza.game.common.guestplay;

public final class R {
    /**
     * 文字列リソース。
     *
     */
    public static final class string {
        /** アプリ名。 */
        public static final int app_name = 0x7f07000d;
    }
    /**
     * 画像リソース。
     *
     */
    public static final class drawable {
        /** ランチャー画像。 */
        public static final int ic_launcher = 0x7f020023;
    }
}
