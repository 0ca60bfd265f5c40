/*
 * Checked exception for a failed URL build, optionally wrapping the exception that caused it.
 */
package jp.co.cyberagent.camp.util.exception;

/**
 * CVのURLの生成に失敗した
 */
public class CvUrlGenerateException extends Exception {

	//シリアル
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ.<br>
	 * @param e 例外
	 */
	public CvUrlGenerateException(final Exception e) {
		super(e);
	}

	public CvUrlGenerateException() {
	}
}
