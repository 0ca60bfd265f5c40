/*
 * Converts between flat JSON object text and Map<String, String> using org.json's JSONObject. Both
 * static methods log to the CAMP_SDK tag on failure and rethrow as a checked exception. decode
 * copies every top-level key into a new HashMap; encode serialises a map in one call.
 */
package jp.co.cyberagent.camp.util.format.json;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.cyberagent.camp.util.format.json.exception.JSONDecodeException;
import jp.co.cyberagent.camp.util.format.json.exception.JSONEncodeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON形式変換を行うクラス
 */
public final class JSONConverter {

	/**
	 * Written into each error log line, ahead of the method's METHOD_ID.
	 */
	private static final String CLASS_ID = "JSONConveter";

	/**
	 * インスタンス化禁止
	 */
	private JSONConverter(){}

	
	/**
	 * JSON形式の文字列を解析し、HashMap形式に変換する
	 * @param jsonCode JSON形式の文字列
	 * @return 解析結果
	 * @throws JSONDecodeException 解析に失敗した場合
	 */
	public static final Map<String, String> decode(String jsonCode) throws JSONDecodeException {
		String METHOD_ID = "decode";
		
		Map<String, String> map = new HashMap<String, String>();
		
		try {
			
			JSONObject json = new JSONObject(jsonCode);
			
			Iterator<String> keys = json.keys();
	        
	        while(keys.hasNext()) {
	        	String key = keys.next();
	            // getString turns non-string values into text, so {"a":1} gives a -> "1" and a
	            // nested object gives its JSON text.
	            map.put(key, json.getString(key));
	        }
			
		} catch (JSONException e) {
			Log.e("CAMP_SDK",
					"[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; " + "JSONStringParseERROR");
			throw new JSONDecodeException();
		}
		
		return map;
	}
	

	/**
	 * パラメータマップからJSONコードを生成する
	 * @param params 変換対象のパラメータマップ
	 * @return JSON形式の文字列
	 * @throws JSONEncodeException 変換に失敗した場合
	 */
	public static final String encode(Map<String, String> params) throws JSONEncodeException {
		String METHOD_ID = "encode";
		try {
			// A null key makes the JSONObject constructor throw NullPointerException, which is the
			// case caught and reported as JSONEncodeException.
			JSONObject json = new JSONObject(params);
			return json.toString();
		} catch (NullPointerException e){
			Log.e("CAMP_SDK",
				"[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; " + "MapKeyNotFoundERROR");
			throw new JSONEncodeException();
		}
	}
}
