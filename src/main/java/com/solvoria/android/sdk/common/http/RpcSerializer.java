package com.solvoria.android.sdk.common.http;

import java.io.File;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * Nameと値の組み合わせのデータをHttpEntityにして吐き出す.
 *
 */
public interface RpcSerializer {

	/**
	 * このクラスから作られるHttpEntityに応じたContent-type<br>
	 * ex) multipart/form-data, application/x-www-form-urlencoded
	 * @return
	 */
	String getContentType();
	
	/**
	 * このRpcSerializerが対応可能なHttpEntityを作る<br>
	 *  <br>
	 * @param params
	 * @param files
	 * @return
	 */
	HttpEntity getEntity(Map<String, String> params, Map<String, File> files) throws HttpRequestException;
}
