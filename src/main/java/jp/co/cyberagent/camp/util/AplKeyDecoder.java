/*
 * Turns a hex-encoded key into an application id. Both methods read two hex digits per byte,
 * decode the bytes as UTF-8 and split on "_" into exactly three parts: decode needs "camp" and
 * "apl" around an int, decode_appId needs "applicationId" and "sdk". Any mismatch throws
 * AplKeyDecodeException.
 */
package jp.co.cyberagent.camp.util;

import java.io.UnsupportedEncodingException;

import jp.co.cyberagent.camp.util.exception.AplKeyDecodeException;

public class AplKeyDecoder {
	private static final String CAMP_APL_KEY_DELIMITER = "_";
	private static final String CAMP_APL_KEY_PREFIX = "camp";
	private static final String CAMP_APL_KEY_SUFFIX = "apl";
	private static final String CAMP_APL_KEY_ENCODING = "UTF-8";

	private static final String CAMP_APL_ID_PREFIX = "applicationId";
	private static final String CAMP_APL_ID_SUFFIX = "sdk";

	private AplKeyDecoder() {
		/* no instantiate */}

	public static String decode(String code) throws AplKeyDecodeException {
		// An odd-length input loses its last character, because the byte count rounds down.
		byte[] bytes = new byte[code.length() / 2];

		for (int i = 0; i < bytes.length; i++) {
			// This parse runs before the try, so a pair that is not hex escapes as
			// NumberFormatException, not AplKeyDecodeException.
			bytes[i] = (byte) Integer.parseInt(
				code.substring(i * 2, (i + 1) * 2),
				16);
		}

		int applicationId;

		try {
			String orgCode = new String(bytes, CAMP_APL_KEY_ENCODING);
			// The limit -1 keeps trailing empty strings, so a decoded "camp_5_" still gives three
			// parts and is rejected by the suffix test rather than the count.
			String[] elements = orgCode.split(CAMP_APL_KEY_DELIMITER, -1);

			if (elements.length != 3) {
				throw new AplKeyDecodeException();
			}

			if (!elements[0].equals(CAMP_APL_KEY_PREFIX)) {
				throw new AplKeyDecodeException();
			}

			if (!elements[2].equals(CAMP_APL_KEY_SUFFIX)) {
				throw new AplKeyDecodeException();
			}

			// Re-parsing normalises the number: decoded text "camp_007_apl" returns "7", and
			// "camp_-5_apl" returns "-5".
			applicationId = Integer.parseInt(elements[1]);

		} catch (UnsupportedEncodingException e) {
			throw new AplKeyDecodeException();
		} catch (NumberFormatException e) {
			throw new AplKeyDecodeException();
		}

		return Integer.toString(applicationId);
	}

	public static String decode_appId(String code) throws AplKeyDecodeException {
		byte[] bytes = new byte[code.length() / 2];

		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(
				code.substring(i * 2, (i + 1) * 2),
				16);
		}

		int applicationId;

		try {
			String orgCode = new String(bytes, CAMP_APL_KEY_ENCODING);
			String[] elements = orgCode.split(CAMP_APL_KEY_DELIMITER, -1);

			if (elements.length != 3) {
				throw new AplKeyDecodeException();
			}

			if (!elements[0].equals(CAMP_APL_ID_PREFIX)) {
				throw new AplKeyDecodeException();
			}

			if (!elements[2].equals(CAMP_APL_ID_SUFFIX)) {
				throw new AplKeyDecodeException();
			}

			applicationId = Integer.parseInt(elements[1]);

		} catch (UnsupportedEncodingException e) {
			throw new AplKeyDecodeException();
		} catch (NumberFormatException e) {
			throw new AplKeyDecodeException();
		}

		return Integer.toString(applicationId);
	}

}
