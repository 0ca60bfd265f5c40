/*
 * Builds the JSON-RPC request body as one JSON object holding the method name given at
 * construction, the request parameters and a numeric id, and encodes it with JSONIC into an
 * in-memory HTTP entity. The file map is accepted but not used.
 */
package com.solvoria.android.sdk.common.http.json;

import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.RpcSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * JSON-RPC2を利用するクライアント用のリクエストボディの変換クラス.<br>
 * JSON文字列の変換ライブラリにJSONICを使用します.
 */
public class JsonRpcSerializer implements RpcSerializer {

    /**
     * 1から数える為にシーケンシャルIDは1を初期値とする
     */
    protected static final AtomicLong sequence = new AtomicLong(1);

    /**
     * RPC method name written as the "method" member of every request this instance builds.
     */
    private final String method;

    public JsonRpcSerializer(String method) {
        super();
        this.method = method;
    }

    @Override
    public String getContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public HttpEntity getEntity(Map<String, String> params, Map<String, File> files)
            throws HttpRequestException {
        // A LinkedHashMap keeps the members in insertion order, so the body reads method, params,
        // id, for example {"method":"m","params":{"k":"v"},"id":1}.
        Map<String, Object> reqMap = new LinkedHashMap<String, Object>();
        reqMap.put("method", method);

        // With null or empty parameters the "params" member is left out, not sent as an empty
        // object.
        if (params != null && !params.isEmpty()) {
            reqMap.put("params", params);
        }

        // The counter is static and atomic, so ids rise across all instances and concurrent calls
        // never share one: the first request gets 1, the next 2.
        reqMap.put("id", sequence.getAndIncrement());

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            JSON.encode(reqMap, outputStream);
            return new ByteArrayEntity(outputStream.toByteArray());
        } catch (JSONException e) {
            // Encoding and stream failures are both surfaced as HttpRequestException.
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
