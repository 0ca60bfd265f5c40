/*
 * Splits a four-part, underscore-separated referrer into a map; the "camp" prefix is not checked
 * here.
 */
package jp.co.cyberagent.camp.util;

import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.camp.util.exception.IntentReferrerParseException;

/**
 * Intent Referrerをパースするユーティリティ
 */
public final class IntentReferrerParser {
	/**
	 * コンストラクタ。インスタンス生成を防ぐ。
	 */
	private IntentReferrerParser() {}

	/**
	 * Intent Referrerをパースする
	 * @param rf Intent Referrer
	 * @return パースした結果を格納したマップ
	 * @throws IntentReferrerParseException パースに失敗した場合
	 */
	public static final Map<String, String> parse(final String rf)
		throws IntentReferrerParseException {

		// split drops trailing empty strings, so "camp_a_b_" fails the count while "camp__b_c"
		// fails the empty check below.
		String[] array = rf.split("_");

		if (array.length != 4) {
			throw new IntentReferrerParseException();
		}

		for (String param : array) {
			if (param == null || param.length() == 0) {
				throw new IntentReferrerParseException();
			}
		}

		Map<String, String>referrerMap = new HashMap<String, String>();
		// For "camp_x_y_z" the map is rf=camp_x_y_z, i4c=x, sbr=y, i4u=z; the first part survives
		// only inside rf.
		referrerMap.put("rf", rf);
		referrerMap.put("i4c", array[1]);
		referrerMap.put("sbr", array[2]);
		referrerMap.put("i4u", array[3]);

		return referrerMap;
	}
}
