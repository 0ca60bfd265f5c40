/*
 * Serializable holder pairing a provider's id and name with its access token.
 */
package com.solvoria.android.sdk.common.core;

import java.io.Serializable;

/**
 * プロバイダーデータ構造体
 *
 */
public class ProviderData implements Serializable {
    public String id;

    public String name;

    public String accessToken;
}
