/*
 * Serializable holder for a user's profile fields; location and providers are kept as untyped
 * key-value maps, not fixed types.
 */
package com.solvoria.android.sdk.common.core;

import java.io.Serializable;
import java.util.Map;

/**
 * Amebaユーザ個人情報構造体
 *
 */
public class GetMeResult implements Serializable {
    public String gender;

    public String locale;

    public String name;

    public Map<String,Object> location;

    public String id;

    public String link;

    public Map<String,Object> providers;

    public String description;


}
