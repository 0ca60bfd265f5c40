/*
 * Builds an id from ten random characters drawn from a 62-entry alphanumeric table, followed by a
 * timestamp in TrackingConst's locale and time zone.
 */
package jp.co.cyberagent.camp.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import jp.co.cyberagent.camp.constant.TrackingConst;

public class AplIdGenerater {
	private static final int	RANDOM_STR_LENGTH	= 10;
	private static final char[]	RANDOM_CHAR_SETS	= new char[26 + 10 + 26];

	static {
		// Fills 0-25 with a-z, 26-35 with 0-9 and 36-61 with A-Z, filling all 26 + 10 + 26 slots.
		int i = 0;
		for (char c = 'a'; c <= 'z'; c++) {
			RANDOM_CHAR_SETS[i] = c;
			i ++;
		}

		for (char c = '0'; c <= '9'; c++) {
			RANDOM_CHAR_SETS[i] = c;
			i ++;
		}

		for (char c = 'A'; c <= 'Z'; c++) {
			RANDOM_CHAR_SETS[i] = c;
			i ++;
		}
	}

	private AplIdGenerater(){/* no instantiate */}

	public static String generate(){
		Date date = new Date();

		// The single S prints milliseconds without padding, so 5 ms gives "5" and 123 ms gives
		// "123"; the whole id is 25 to 27 characters long.
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyyMMddHHmmssS",TrackingConst.CAMP_DATE_LOCALE);
		sdf.setTimeZone(TrackingConst.CAMP_DATE_TIMEZONE);

		String dateString = sdf.format(date);
		StringBuilder builder = new StringBuilder();
		builder.append(createRandomString(RANDOM_STR_LENGTH));
		builder.append(dateString);
		return builder.toString();
	}

	private static String createRandomString(int size) {
		Random rnd = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size; i++) {
			int randomIndex = rnd.nextInt(RANDOM_CHAR_SETS.length);
			sb.append(RANDOM_CHAR_SETS[randomIndex]);
		}
		return sb.toString();
	}

}
