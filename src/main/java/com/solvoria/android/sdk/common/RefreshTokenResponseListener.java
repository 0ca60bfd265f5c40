/*
 * Reads the reply of the relogin request. It finds the configured redirect among the response's
 * redirect URLs, reads the OAuth parameters from it and stores the new token. It then hands
 * control to GraphMeResponseListener. Any failure along the way fails the callback right away, and
 * the token is left untouched.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.exception.SolvoriaHttpException;
import com.solvoria.android.sdk.common.exception.AuthorizationException;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.StringUtil;
import com.solvoria.android.sdk.common.util.UrlParamUtil;

import java.util.List;
import java.util.Map;

class RefreshTokenResponseListener implements AsyncResponseListener<Response> {
    final AuthorizationController controller;

    final Solvoria.Callback callback;

    RefreshTokenResponseListener(AuthorizationController controller, Solvoria.Callback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    public void onSuccess(Response response) {
        // An empty or null chain means the login never reached a redirect.
        List<String> urlList = response.getRedirectUrlList();
        if (urlList == null || urlList.size() == 0) {
            callback.onFailure(new UnauthorizedException("refreshToken failure. redicret url is null."));
            return;
        }
        String redirectUrl = null;
        // Scans from the end, so the last matching URL in the chain wins. For [redirect?a, other,
        // redirect?b] the result is redirect?b.
        for (int i = urlList.size() - 1; i >= 0; i--) {
            String url = urlList.get(i);
            if (url != null && UrlBuilder.isRedirectUrl(url)) {
                redirectUrl = url;
                break;
            }
        }
        AmLog.d(AuthorizationController.TAG, "refreshToken success. url : %s", redirectUrl);
        if (redirectUrl == null) {
            callback.onFailure(new UnauthorizedException("refreshToken failure. redicret url not match."));
            return;
        }
        // Parameters come from the redirect URL itself, since buildAuthorizeQuery asks for
        // response_type=token.
        Map<String, String> params = UrlParamUtil.parseAllParams(redirectUrl);
        if (params == null || params.size() == 0) {
            callback.onFailure(new UnauthorizedException("refreshToken failure. redicret url dont contain parameter or fragment."));
            return;
        }
        // The error check comes first, so an error reply fails with AuthorizationException even if
        // it also carries a token.
        if (params.get("error") != null) {
            String error = params.get("error");
            String errorDescription = params.get("error_description");
            AmLog.d(AuthorizationController.TAG, "error : %s , error_description : %s", error, errorDescription);
            callback.onFailure(new AuthorizationException(error, errorDescription));

            return;
        }

        String accessToken = params.get("access_token");
        if (!StringUtil.isBlank(accessToken)) {
            String refreshToken = params.get("refresh_token");
            // expires_in may be absent; whatever computeExpire returns for it is stored.
            long expire = OAuthToken.computeExpire(params.get("expires_in"));
            Solvoria client = Solvoria.getInstance();
            client.setOAuthToken(new OAuthToken(accessToken, refreshToken, expire));
            // The callback is not completed here. GraphMeResponseListener and then cookie sync
            // carry it on.
            Solvoria.internalApi().graphMe(new GraphMeResponseListener(this));
        } else {
            callback.onFailure(new UnauthorizedException("Could not get an access_token parameter."));
            return;
        }
    }

    /**
     * A transport-level failure is wrapped in SolvoriaHttpException.
     */
    public void onFailure(HttpRequestException e) {
        AmLog.d(AuthorizationController.TAG, "refreshToken failure.", e);
        callback.onFailure(new SolvoriaHttpException(e));
    }
}
