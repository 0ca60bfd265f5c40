package com.solvoria.android.sdk.common.core;

/**
 * Web APIのレスポンスを独自の形式に変換するコールバックです
 */
public interface SolvoriaReponseConverter<T> {

    /**
     * Web APIから取得したレスポンスを独自の型に変換します
     * @param responseStr Web APIから取得したレスポンス
     * @return 独自の型の変数
     * @throws Exception
     */
	public T convert(String responseStr) throws Exception;

}
