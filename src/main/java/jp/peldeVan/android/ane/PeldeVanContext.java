/*
 * Gives the AIR runtime a map from names to three LTV functions. All three are inner-class
 * instances of one LtvBridge created on each getFunctions call, so they share that bridge. dispose
 * does nothing.
 */
package jp.peldeVan.android.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

import jp.peldeVan.android.ane.ltv.LtvBridge;

/**
 * AIRネイティブエクステンションのコンテキスト. LTV の関数を公開します.
 */
public class PeldeVanContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		LtvBridge bridge = new LtvBridge();
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("addParam", bridge.new AddParamFunction());
		functions.put("sendConversion", bridge.new SendConversionFunction());
		functions.put("sendConversionWithText", bridge.new SendConversionWithTextFunction());
		return functions;
	}

	@Override
	public void dispose() {
	}
}
