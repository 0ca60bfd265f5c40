package jp.co.cyberagent.camp.util.exception;

/**
 * ファイルの保存に失敗した
 */
public class FileSaveException extends Exception {

	//シリアル
	private static final long serialVersionUID = 1L;

}
