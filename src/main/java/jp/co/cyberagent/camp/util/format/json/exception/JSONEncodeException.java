/*
 * Checked exception that JSONConverter.encode throws when conversion fails.
 */
package jp.co.cyberagent.camp.util.format.json.exception;

public class JSONEncodeException extends Exception {

	/**
	 * シリアルバージョン
	 */
	private static final long serialVersionUID = 1L;

}
