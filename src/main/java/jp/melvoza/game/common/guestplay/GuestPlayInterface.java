package jp.melvoza.game.common.guestplay;

/**
 * ゲストプレイAPIのコールバック。
 *
 */
public interface GuestPlayInterface {
    /** 成功時 */
    void onSuccess();
    /** 失敗時 */
    void onFailure(int statusCode);
}
