/*
 * Sends a plain JSON body built from inputDto.data minus the keys listed in excepts, and returns
 * the response body as a raw string. The data is formatted, decoded back into a map so that keys
 * can be removed, then formatted again. At debug log level the JSON is pretty-printed, logged and
 * written as UTF-8 bytes.
 */
package com.solvoria.android.sdk.common.rpc;

import android.util.Log;

import com.solvoria.android.sdk.common.util.IOUtil;
import com.solvoria.android.sdk.common.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;

import net.arnx.jsonic.JSON;

/**
 * Json用のリクエストシリアライザーです。
 */
public class JsonSerializer implements RPCSerializer {
	private static final String TAG = JsonSerializer.class.getSimpleName();

	/**
	 * Json形式のコンテントタイプです。
	 */
	public final static String CONTENT_TYPE = "application/json";

	@Override
	public String getContentType() {
		return CONTENT_TYPE;
	}

	@Override
	public void inputDtoToOutputStream(RPCInputDto inputDto, OutputStream os) throws Exception {
		//JSONに関する指定
		final JSON json = new JSON();
		json.setLocale(Locale.getDefault());
		
		if (LogUtil.getLogLevel() == Log.DEBUG) {
			json.setPrettyPrint(true);
		}
		
		String jsonStr = json.format(inputDto.data);
		
		@SuppressWarnings("unchecked")
		Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(jsonStr);
		
		if (inputDto.excepts != null) {
			for (String except:inputDto.excepts) {
				jsonMap.remove(except);
			}
		}

		if (LogUtil.getLogLevel() == Log.DEBUG) {
			jsonStr = json.format(jsonMap);
			LogUtil.d(TAG, "リクエストで送信するJSONの内容:" + jsonStr);
			os.write(jsonStr.getBytes("UTF-8"));
		} else {
			json.format(jsonMap, os);
		}
	}

	@Override
	public Object handleRPCResponseInputStream(InputStream is) throws Exception {
		// The body is not parsed; callers receive a String, not a decoded object.
		final String result = IOUtil.toString(is);

		LogUtil.d(TAG, "JSON形式のレスポンスの内容のMap:" + result);
		if (result == null) {
			throw new IOException("レスポンスの内容が不正です。");
		}
		return result;
	}
}
