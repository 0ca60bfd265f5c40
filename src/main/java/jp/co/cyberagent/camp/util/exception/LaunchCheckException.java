package jp.co.cyberagent.camp.util.exception;

/**
 * 計測済み確認で失敗した
 */
public class LaunchCheckException extends Exception {

	//シリアル
	private static final long serialVersionUID = 1L;

}
