/*
 * Serializable holder for a token refresh result; expiresIn is kept as a String.
 */
package com.solvoria.android.sdk.common.core;

import java.io.Serializable;

/**
 * リフレッシュ構造体
 *
 */
public class RefreshResult implements Serializable {
    public String asId;

    public String accessToken;

    public String expiresIn;

    public String refreshToken;
}
