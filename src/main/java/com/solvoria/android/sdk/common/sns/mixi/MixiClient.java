/*
 * Entry point for the mixi login: it opens the authorize dialog, exchanges an authorization code
 * for a token, and reads, checks or deletes the stored token. Each method builds a fresh
 * MixiOAuthManager from the stored context, so the token state lives in that manager's storage and
 * not in this object.
 */
package com.solvoria.android.sdk.common.sns.mixi;

import android.content.Context;

import com.solvoria.android.sdk.common.core.SolvoriaOAuthToken;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;

/**
 * MIXI クライアント.
 */
public class MixiClient {

    private final String TAG = MixiClient.class.getSimpleName();

    private Context context = null;

    public MixiClient(Context context) {
        this.context = context;
    }


    /**
     * 保持しているAccountを取得する
     * nullの場合はAccountが保持されていない(ログインしていない）状態
     */
    public MixiAccount getSavedAccount() {
        MixiOAuthManager mixiOauthManager = new MixiOAuthManager(context);
        SolvoriaOAuthToken oAuthToken = mixiOauthManager.getOAuthToken();
        // A missing token gives null, which callers read as the logged-out state.
        if(oAuthToken == null) {
            return null;
        } else {
            return new MixiAccount(oAuthToken.getAccessToken(), oAuthToken.getRefreshToken(), oAuthToken.getExpire());
        }
    }

    /**
     * 保持しているaccountを削除(消去)
     */
    public void removeSavedAccount() {
        MixiOAuthManager oauthManager = new MixiOAuthManager(context);
        oauthManager.deleteOAuthToken();
    }

    /**
     * 有効なAccessTokenとRefreshTokenが保持されているかチェックする。
     *
     * @return
     *   true：有効なAccessTokenとRefreshTokenが保持されている
     * @see MixiOAuthManager#isAvailableOAuthToken
     */
    public boolean isAvailableOAuthToken() {

        MixiOAuthManager mixiOauthManager = new MixiOAuthManager(context);

        return mixiOauthManager.isAvailableOAuthToken();
    }

    /**
     * OAuth認証画面表示
     */
    public void showOAuthDialog(final Context context, SolvoriaRequestListener<Void> listener) {
        // Uses the context passed to this method, not the one given to the constructor, and the
        // result arrives through the listener.
        MixiAuthorizeDialog dialog = new MixiAuthorizeDialog(context,listener);
        dialog.show();
    }

    /**
     * 認証コードを引数にとって、AccessTokenを取得設定する。
     *
     * @param code 認証コード
     */
    protected MixiAccount getAccessTokenByOAuth(String code) throws Exception {

        MixiOAuthManager mixiOauthManager = new MixiOAuthManager(context);
        // Any failure to get the token is thrown from here and reaches the caller. On success, the
        // newly stored token is read back to build the account.
        mixiOauthManager.setOAuthTokenByCode(code);
        SolvoriaOAuthToken oAuthToken = mixiOauthManager.getOAuthToken();

        return new MixiAccount(oAuthToken.getAccessToken(), oAuthToken.getRefreshToken(), oAuthToken.getExpire());

    }

}
