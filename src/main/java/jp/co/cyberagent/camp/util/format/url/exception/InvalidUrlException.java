package jp.co.cyberagent.camp.util.format.url.exception;

/**
 * 不正なURLを検知した場合の例外
 */
public class InvalidUrlException extends Exception {

	/** シリアルナンバー */
	private static final long serialVersionUID = 1L;

}
