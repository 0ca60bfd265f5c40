/*
 * Checked exception that JSONConverter.decode throws when parsing fails.
 */
package jp.co.cyberagent.camp.util.format.json.exception;

public class JSONDecodeException extends Exception {

	/** シリアルバージョン */
	private static final long serialVersionUID = 1L;

}
