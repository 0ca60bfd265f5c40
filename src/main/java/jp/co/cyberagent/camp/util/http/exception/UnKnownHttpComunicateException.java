/*
 * Checked exception that keeps the underlying failure as its cause, so the original stack trace
 * stays available.
 */
package jp.co.cyberagent.camp.util.http.exception;

/**
 * HTTP通信に失敗した場合に返す例外
 */
public class UnKnownHttpComunicateException extends Exception {

	/** シリアルナンバー */
	private static final long serialVersionUID = 1L;

	public UnKnownHttpComunicateException(Exception e){
		super(e);
	}

}
