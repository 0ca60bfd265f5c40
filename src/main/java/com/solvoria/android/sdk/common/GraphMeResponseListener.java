/*
 * Handles the graph/me reply, the last network step of a token refresh. A non-null object stores
 * its id as the login user id and continues to cookie sync, which completes the caller's callback.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.dto.GraphObject;
import com.solvoria.android.sdk.common.exception.SolvoriaHttpException;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.util.AmLog;

class GraphMeResponseListener implements AsyncResponseListener<GraphObject> {
    final RefreshTokenResponseListener listener;

    GraphMeResponseListener(RefreshTokenResponseListener listener) {
        this.listener = listener;
    }

    public void onSuccess(GraphObject graphObject) {
        // A null body counts as unauthorized. The token set by RefreshTokenResponseListener is
        // deleted, so it is not left in place.
        if (graphObject == null) {
            Solvoria.getInstance().deleteOAuthToken();
            listener.callback.onFailure(new UnauthorizedException("graph/me response is null."));
        } else {
            AmLog.d(AuthorizationController.TAG, "refreshToken graph/me success. user id : %s", graphObject.id);
            Solvoria.getInstance().setLoginUserId(graphObject.id);
            listener.controller.syncCookies(listener.callback);
        }
    }

    /**
     * An HTTP failure also deletes the newly set token, then wraps the error in
     * SolvoriaHttpException.
     */
    public void onFailure(HttpRequestException e) {
        Solvoria.getInstance().deleteOAuthToken();
        listener.callback.onFailure(new SolvoriaHttpException(e));
    }
}
