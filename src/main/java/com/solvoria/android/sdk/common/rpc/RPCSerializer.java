package com.solvoria.android.sdk.common.rpc;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * サーバーサイドAPIのリクエストをシリアライズ/デシリアライズするインターフェースです。
 */
public interface RPCSerializer {
	/**
	 * コンテントタイプを取得します。
	 * @return コンテントタイプ
	 */
	String getContentType();
	/**
	 * リクエストデータをOutputStreamに出力します。
	 * @param inputDto リクエストのDTOです。
	 * @param os OutputStreamです。データの送信時に使われます。
	 * @throws Exception シリアライズ時の例外です。
	 */
	void inputDtoToOutputStream(RPCInputDto inputDto, OutputStream os) throws Exception;
	/**
	 * サーバーサイドAPIからのレスポンスを処理し、返値を返します。
	 * @param is InputStreamです。データの受信時に使われます。
	 * @return サーバーサイドAPIの実行結果です。
	 * @throws Exception サーバーサイドAPIでエラーが発生した場合の例外です。
	 */
	Object handleRPCResponseInputStream(InputStream is) throws Exception;
}
