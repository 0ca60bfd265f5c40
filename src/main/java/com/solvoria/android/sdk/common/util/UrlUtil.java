package com.solvoria.android.sdk.common.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class UrlUtil {
    private UrlUtil() {
    }

    /**
     * Builds a form-encoded query string from the map; a null value is sent as an empty value,
     * e.g. {a=null} gives "a=".
     */
    public static String convertMapToQueryString(Map<String, String> map, String enc) {


        return URLEncodedUtils.format(convertMapToList(map), enc);
    }

    public static List<NameValuePair> convertMapToList(Map<String, String> map) {
        // Null map values become "" so every key still appears in the list.
        List<NameValuePair> result = new ArrayList<NameValuePair>(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                result.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            } else {
                result.add(new BasicNameValuePair(entry.getKey(), ""));
            }
        }
        return result;
    }

    /**
     * Returns null for a null or empty source, and also when the encoding name is not supported.
     */
    public static String urlEncode(String source, String enc) {
        String res = null;

        if (!TextUtils.isEmpty(source)) {
            try {
                res = URLEncoder.encode(source, enc);
            } catch (UnsupportedEncodingException e) {
            }
        }

        return res;
    }

    /**
     * Returns null for a null or empty source, and also when the encoding name is not supported.
     */
    public static String urlDecode(String source, String enc) {
        String res = null;

        if (!TextUtils.isEmpty(source)) {
            try {
                res = URLDecoder.decode(source, enc);
            } catch (UnsupportedEncodingException e) {
            }
        }

        return res;
    }
}
