/*
 * Supplies resource bundles. Properties text registered at runtime takes precedence, and
 * ResourceUtil's lookup is used otherwise.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.ResourceUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

class ResourceBundleProvider {
    private static final String TAG = ResourceBundleProvider.class.getSimpleName();
    /**
     * Static, so a registration lasts for the process and is seen by every caller. A second put
     * for the same name replaces the first.
     */
    private static final Map<String, String> bundleSources = new HashMap<String, String>();

    private ResourceBundleProvider() {
    }

    static void putBundleSource(String bundleName, String source) {
        bundleSources.put(bundleName, source);
    }

    /**
     * A registered non-null source is parsed as properties from its UTF-8 bytes. A name that is
     * not registered, a null source or a read error falls through to ResourceUtil.getBundle.
     */
    protected static ResourceBundle getResourceBundle(String bundleName) {
        if (bundleSources.containsKey(bundleName)) {
            String source = bundleSources.get(bundleName);
            if (source != null) {
                try {
                    return new PropertyResourceBundle(new ByteArrayInputStream(source.getBytes("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    AmLog.e(TAG, e);
                } catch (IOException e) {
                    AmLog.e(TAG, e);
                }
            }
        }
        return ResourceUtil.getBundle(bundleName);
    }
}
