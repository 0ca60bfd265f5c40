package jp.co.cyberagent.camp.util.exception;

/**
 * Intent Referrerのパースに失敗した
 */
public class IntentReferrerParseException extends Exception {

	//シリアル
	private static final long serialVersionUID = 1L;

}
