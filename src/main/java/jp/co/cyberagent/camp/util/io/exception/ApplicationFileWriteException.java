package jp.co.cyberagent.camp.util.io.exception;

/**
 * アプリケーション領域へのファイル書き込みに失敗した
 */
public class ApplicationFileWriteException extends Exception {

	//シリアル
	private static final long serialVersionUID = 1L;

}
