/*
 * Wraps ResourceBundle lookups so that a bundle that cannot be loaded becomes null rather than an
 * exception. The string getters accept that null bundle, trim the values they find, and differ in
 * how they treat a missing key.
 */
package com.solvoria.android.sdk.common.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * プロパティクラス
 *
 */
public class PropertyUtil
{
    private PropertyUtil()
    {
        super();
    }

    public static ResourceBundle getBundle(String bundleName)
    {
        ResourceBundle bundle = null;
        try
        {
            bundle = ResourceBundle.getBundle(bundleName);
        }
        catch (Exception e)
        {
            //ignore
        }
        return bundle;
    }

    public static String getPropertyString(ResourceBundle resourceBundle, String key)
    {
        // A null bundle yields null, but a missing key still throws MissingResourceException here,
        // unlike the OrNull variant.
        return resourceBundle == null ? null : resourceBundle.getString(key).trim();
    }

    public static String getPropertyStringOrNull(ResourceBundle resourceBundle, String key)
    {
        String s = null;
        if (resourceBundle != null)
        {
            try
            {
                s = resourceBundle.getString(key).trim();
            }
            catch (MissingResourceException e)
            {
                //ignore
            }
        }
        return s;
    }
    
    /**
     * A missing key or a null bundle returns defStr; a found value such as "  on " returns "on".
     */
    public static String getPropertyStringOrConst(ResourceBundle resourceBundle, String key, String defStr)
    {
        String s = defStr;
        String tmpStr = getPropertyStringOrNull(resourceBundle, key);
        if (tmpStr != null)
        {
            s = tmpStr;
        }
        return s;
    }
}
