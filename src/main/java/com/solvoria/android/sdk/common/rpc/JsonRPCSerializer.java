/*
 * Writes a request as a JSON-RPC object and reads the reply, returning its result or raising its
 * error as an exception. The request holds method, params and an id from a counter shared by all
 * instances. At debug log level the JSON is pretty-printed, logged and written as UTF-8 bytes;
 * otherwise it is streamed straight to the output. A reply without an error member yields its
 * result, and an error member becomes a BadResponseCodeException carrying status 400 or 500.
 */
package com.solvoria.android.sdk.common.rpc;

import android.util.Log;

import com.solvoria.android.sdk.common.exception.BadResponseCodeException;
import com.solvoria.android.sdk.common.util.ClassUtil;
import com.solvoria.android.sdk.common.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.arnx.jsonic.JSON;

/**
 * JSON-RPCの形式でシリアライズするオブジェクトです。
 */
public class JsonRPCSerializer implements RPCSerializer {
	private static final String TAG = JsonRPCSerializer.class.getSimpleName();
	
	/**
	 * Json形式のコンテントタイプです。
	 */
	public final static String CONTENT_TYPE = "application/json";
	
	/**
	 * Static and atomic, so request ids keep increasing across every instance and thread, starting
	 * at 1.
	 */
	protected final static AtomicLong sequence = new AtomicLong(1L);

	/**
	 * JSON-RPCの構文エラーを示すエラーコードです。
	 */
	public static final int ERROR_CODE_PARSE_ERROR = -32700;
	/**
	 * These codes, together with the parse-error code, are the standard JSON-RPC error codes. The
	 * first four map to status 400 below; the internal error keeps 500.
	 */
	public static final int ERROR_CODE_INVALID_REQUEST = -32600;
	public static final int ERROR_CODE_METHOD_NOT_FOUND = -32601;
	public static final int ERROR_CODE_INVALID_PARAMS = -32602;
	public static final int ERROR_CODE_INTERNAL_ERROR = -32603;
	
	@Override
	public String getContentType() {
		return CONTENT_TYPE;
	}

	@Override
	public void inputDtoToOutputStream(RPCInputDto inputDto,
			OutputStream os) throws Exception {
		final JSON json = new JSON();
		json.setLocale(Locale.getDefault());
		// LinkedHashMap keeps the members in method, params, id order in the written JSON.
		final Map<String, Object> requestMap = new LinkedHashMap<String, Object>();
		requestMap.put("method", inputDto.methodName);
		requestMap.put("params", inputDto.args);
		requestMap.put("id", sequence.getAndIncrement());		

		// ログレベル3のときは整形したJSONをログに出力してから送信する
		if (LogUtil.getLogLevel() == Log.DEBUG) {
			json.setPrettyPrint(true);
			String jsonStr = json.format(requestMap);
			LogUtil.d(TAG, "リクエストで送信するJSONの内容:" + jsonStr);
			os.write(jsonStr.getBytes("UTF-8"));
		} else {
			json.format(requestMap, os);
		}
	}
	
	@SuppressWarnings({ "unchecked" })
	@Override
	public Object handleRPCResponseInputStream(InputStream is) throws Exception {
		//JSONに関する指定
		final JSON json = new JSON();		
		json.setLocale(Locale.getDefault());

		// Expects the top-level value to be an object; any other JSON type fails this cast.
		final Map<String, Object> map = (Map) json.parse(is);
		LogUtil.d(TAG, "JSON形式のレスポンスの内容のMap:" + map);
		if (map == null) {
			throw new IOException("レスポンスの内容が不正です。");
		} else if (map.get("error") == null) {
			// An absent or null error member means success; the returned result may itself be
			// null.
			return map.get("result");
		}
		final Map<String, Object> errorMap = (Map) map.get("error");
		final String message = ClassUtil.adjustObjectType(errorMap.get("message"), String.class);
		final int errorCode = ClassUtil.adjustObjectType(errorMap.get("code"), Integer.class).intValue();

		// Example: code -32601 gives 400, while -32603 or a code outside the five constants, such
		// as -32000, stays 500.
		int responseCode = 500;

		if (errorCode == JsonRPCSerializer.ERROR_CODE_PARSE_ERROR ||
				errorCode == JsonRPCSerializer.ERROR_CODE_INVALID_REQUEST ||
				errorCode == JsonRPCSerializer.ERROR_CODE_METHOD_NOT_FOUND ||
				errorCode == JsonRPCSerializer.ERROR_CODE_INVALID_PARAMS) {
			responseCode = 400;
		} else if (errorCode == JsonRPCSerializer.ERROR_CODE_INTERNAL_ERROR) {
			String errorMessage = ClassUtil.adjustObjectType(errorMap.get("data"), String.class);
		}

		// Reached whenever an error member is present, carrying the server's message and the
		// chosen status.
		throw new BadResponseCodeException(message, responseCode);
	}
}
