/*
 * Checked exception carrying an HTTP status the caller did not accept.
 */
package jp.co.cyberagent.camp.util.http.exception;

/**
 * Invalid Http Response Codeの場合に返す例外
 */
public class InvalidResponseCodeException extends Exception {

	/** シリアルナンバー */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The message reads "HTTP CODE:" plus the status, so 404 gives "HTTP CODE:404".
	 */
	public InvalidResponseCodeException(int errorCode){
		super("HTTP CODE:"+errorCode);
	}
	
}
