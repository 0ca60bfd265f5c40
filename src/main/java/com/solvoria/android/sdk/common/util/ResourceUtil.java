package com.solvoria.android.sdk.common.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceUtil {
    
    public static ResourceBundle getBundle(String resourceName) {
        return ResourceBundle.getBundle(resourceName);
    }
    
    /**
     * getString throws MissingResourceException for an absent key; use getStringOrNull to get null
     * instead.
     */
    public static String getString(ResourceBundle bundle, String key) {
        return bundle == null ? null : bundle.getString(key).trim();
    }
    
    public static String getStringOrNull(ResourceBundle bundle, String key) {
        String value = null;
        if (bundle != null) {
            try {
                // Values are trimmed, so surrounding whitespace in the bundle never reaches
                // callers.
                value = bundle.getString(key).trim();
            } catch (MissingResourceException e) {}
        }
        return value;
    }
    
    /**
     * The default is returned only when the bundle is null or the key is missing.
     */
    public static String getStringOrDefault(ResourceBundle bundle, String key, String defaultValue) {
        String value = getStringOrNull(bundle, key);
        return value == null ? defaultValue : value;
    }
}
