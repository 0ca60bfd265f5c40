/*
 * Turns an HTTP response entity into a String, choosing the decoder from the Content-Encoding
 * header. gzip is checked before deflate, so a header of "gzip, deflate" is read as gzip. Any
 * other or missing encoding is read as text, and each decoded body is logged at debug level.
 */
package com.solvoria.android.sdk.common.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class ResponseUtil {

    /**
     * ログ出力用
     */
    private final static String TAG = ResponseUtil.class.getSimpleName();


    /**
     * Gzipレスポンスを文字列にデコードする
     * @param entity
     * @return
     * @throws IOException
     */
    public static String getGzipResponse(HttpEntity entity) throws IOException {
        Header contentEncodingHeader = entity.getContentEncoding();
        // The level check avoids building the log string when debug output is off.
        if(LogUtil.getLogLevel() <= Log.DEBUG && contentEncodingHeader != null){
            LogUtil.d(TAG, "contentEncodingHeader: " + contentEncodingHeader.getValue());
        }
        String responseStr;
        // This is a substring match, so a value such as "x-gzip" also selects this branch.
        if (contentEncodingHeader != null
                && contentEncodingHeader.getValue() != null
                && contentEncodingHeader.getValue().contains("gzip")) {
            InputStream is = null;
            try {
                is = entity.getContent();
                is = new GZIPInputStream(is);
                responseStr = IOUtil.toString(is);
                LogUtil.d(TAG, "HTTPレスポンスをgzipから文字列に変換しました。:"+responseStr);
            } finally {
                // is is reassigned to the wrapper only after the wrapper is built, so when the
                // gzip header is invalid the raw content stream is still the one closed here.
                IOUtil.closeQuietly(is);
            }
        } else if (contentEncodingHeader != null
                && contentEncodingHeader.getValue() != null
                && contentEncodingHeader.getValue().contains("deflate")) {
            InputStream is = null;
            try {
                is = entity.getContent();
                is = new InflaterInputStream(is);
                responseStr = IOUtil.toString(is);
                LogUtil.d(TAG, "HTTPレスポンスをdeflateから文字列に変換しました。:"+responseStr);
            } finally {
                IOUtil.closeQuietly(is);
            }
        } else
        {
            // UTF-8 applies only when the entity declares no charset of its own.
            responseStr = EntityUtils.toString(entity, "UTF-8");
            LogUtil.d(TAG, "HTTPレスポンスから文字列に変換しました。:"+responseStr);
        }
        return responseStr;
    }
}
