/*
 * Encodes the request parameter map as a flat JSON object with JSONIC and wraps the bytes in an
 * HTTP entity labelled as UTF-8 JSON. The file map is not used.
 */
package com.solvoria.android.sdk.common.http.json;

import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.RpcSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * JSONを利用するクライアント用のリクエストボディの変換クラス.<br>
 * JSON文字列の変換ライブラリにJSONICを使用します.
 */
public class JsonSerializer implements RpcSerializer {

    @Override
    public String getContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public HttpEntity getEntity(Map<String, String> params, Map<String, File> files)
            throws HttpRequestException {
        // A null or empty map is rejected instead of sending an empty object.
        if (params == null || params.isEmpty()) {
            throw new HttpRequestException("param is empty.");
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // Each entry becomes one string member, so {"a":"1"} is sent as that same JSON object.
            JSON.encode(params, outputStream);
            return new ByteArrayEntity(outputStream.toByteArray());
        } catch (JSONException e) {
            throw new HttpRequestException(e);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
            }
        }
    }
}
