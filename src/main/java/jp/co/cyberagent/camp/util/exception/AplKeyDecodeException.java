package jp.co.cyberagent.camp.util.exception;

/**
 * CV用のaplキー（applicationId）のデコードに失敗した場合の例外
 */
public class AplKeyDecodeException extends Exception {

	//シリアル
	private static final long serialVersionUID = 1L;

}
