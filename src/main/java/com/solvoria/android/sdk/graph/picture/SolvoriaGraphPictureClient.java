/*
 * Fetches, uploads and deletes the picture attached to a graph object, always at
 * "graph/{objectId}/picture" on SolvoriaConst.API_SERVER_URL. Each method makes a new
 * SolvoriaApiTask, passes it to the shared SolvoriaManager and returns it. The two fetch overloads
 * send size or width and height with option "crop", and pass no converter for their byte[]
 * listener. There are two upload routes: one sends a file path as a multipart request, the other
 * sends an existing photo id in the query string. Both map the JSON response onto BaseData.
 */
package com.solvoria.android.sdk.graph.picture;

import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaApiTask;
import com.solvoria.android.sdk.common.core.SolvoriaConst;
import com.solvoria.android.sdk.common.core.SolvoriaManager;
import com.solvoria.android.sdk.common.core.SolvoriaReponseConverter;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.util.ClassUtil;
import com.solvoria.android.sdk.graph.dto.BaseData;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;

public class SolvoriaGraphPictureClient{

	/**
	 * Set by the constructor and shared by every request method.
	 */
	private SolvoriaManager manager=null;

	// コンストラクタ
	public SolvoriaGraphPictureClient(SolvoriaManager manager){

		this.manager=manager;
	}

	/**
	 * 画像を取得します。
	 * @param setting アメーバメッセージング設定
	 * @param listener 処理結果リスナー
	 * @return アメーバメッセージングAPI実行タスク
	 */
	public SolvoriaApiTask getPicture(String objectId ,int size ,SolvoriaApiSetting setting ,SolvoriaRequestListener<byte[]> listener) {

		// The same picture URL is used by all five methods; only the parameters and manager call
		// vary.
		String url=SolvoriaConst.API_SERVER_URL + "graph/" + objectId + "/picture";

		SolvoriaApiTask apiTask=new SolvoriaApiTask();

		Map<String,String> parameterMap=new HashMap<String,String>();

		// size is an int, so it is always sent; size 100 becomes "100".
		parameterMap.put("size" ,String.valueOf(size));
		// Fixed option value sent with every fetch.
		parameterMap.put("option" ,"crop");

		// Unlike the other calls, the converter argument is null, while the listener is typed for
		// byte[].
		manager.sendGetRequest(apiTask, setting, url, parameterMap, listener, null);

		return apiTask;
	}

	/**
	 * 画像を取得します。
	 * @param setting アメーバメッセージング設定
	 * @param listener 処理結果リスナー
	 * @return アメーバメッセージングAPI実行タスク
	 */
	public SolvoriaApiTask getPicture(String objectId,int width ,int height ,SolvoriaApiSetting setting ,SolvoriaRequestListener<byte[]> listener) {

		// This overload differs from the one above by taking width and height instead of size.
		String url=SolvoriaConst.API_SERVER_URL + "graph/" + objectId + "/picture";

		SolvoriaApiTask apiTask=new SolvoriaApiTask();

		Map<String,String> parameterMap=new HashMap<String,String>();

		// Both dimensions are always sent, e.g. 200 and 150 become "200" and "150", together with
		// option "crop".
		parameterMap.put("width" ,String.valueOf(width));
		parameterMap.put("height" ,String.valueOf(height));
		parameterMap.put("option" ,"crop");

		// Again no converter is passed for the byte[] listener.
		manager.sendGetRequest(apiTask, setting, url, parameterMap, listener , null);

		return apiTask;
	}

	/**
	 * 画像を投稿します。
	 * @param setting アメーバメッセージング設定
	 * @param listener 処理結果リスナー
	 * @return アメーバメッセージングAPI実行タスク
	 */
	public SolvoriaApiTask postPicture(String objectId,String filePath,String name,SolvoriaApiSetting setting,SolvoriaRequestListener<BaseData> listener) {

		String url=SolvoriaConst.API_SERVER_URL + "graph/" + objectId + "/picture";

		SolvoriaApiTask apiTask=new SolvoriaApiTask();

		// Unlike postPhoto, the text field goes into the multipart parameter map, not a URL query
		// string.
		Map<String,String> parameterMap=new HashMap<String,String>();
		parameterMap.put("name",name);
		// The upload file is identified by path under this key; a null filePath is still stored,
		// since HashMap accepts null values.
		parameterMap.put("MULTIPART_REQUEST_FILEPATH",filePath);

		Map<String, InputStream> fileParameterMap=new HashMap<String, InputStream>();

		// Empty stream map, part name "file" and two nulls mirror the photo upload call to the
		// same manager method.
		manager.sendMultipartRequestByInputStream(apiTask,setting,url,parameterMap,fileParameterMap,"file",null,null,listener,new SolvoriaReponseConverter<BaseData>() {

			@Override
			public BaseData convert(String responseStr) throws Exception {

				@SuppressWarnings("unchecked")
				Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr);

				// Maps the response object onto BaseData, keeping only its id and name fields.
				return ClassUtil.adjustObjectType(jsonMap, BaseData.class);
			}
		});

		return apiTask;
	}

	/**
	 * 写真IDを指定して画像を投稿します。
	 * @param setting アメーバメッセージング設定
	 * @param listener 処理結果リスナー
	 * @return アメーバメッセージングAPI実行タスク
	 */
	public SolvoriaApiTask postPicture(String objectId,String photoId,SolvoriaApiSetting setting,SolvoriaRequestListener<BaseData> listener) {

		// photoId is concatenated into the query string as given, so "p1" yields
		// ".../picture?photoId=p1" and null yields "photoId=null".
		String url=SolvoriaConst.API_SERVER_URL + "graph/" + objectId + "/picture?photoId=" + photoId;

		SolvoriaApiTask apiTask=new SolvoriaApiTask();

		Map<String,String> parameterMap=new HashMap<String,String>();

		// This uses the sendPostRequest form that takes a parameter map; the map stays empty
		// because photoId already rides in the URL.
		manager.sendPostRequest(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<BaseData>() {

			@Override
			public BaseData convert(String responseStr) throws Exception {

				@SuppressWarnings("unchecked")
				Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr);

				return ClassUtil.adjustObjectType(jsonMap, BaseData.class);
			}
		});

		return apiTask;
	}

	/**
	 * 画像を削除します。
	 * @param setting アメーバメッセージング設定
	 * @param listener 処理結果リスナー
	 * @return アメーバメッセージングAPI実行タスク
	 */
	public SolvoriaApiTask deletePicture(String objectId,SolvoriaApiSetting setting,SolvoriaRequestListener<Boolean> listener) {

		String url=SolvoriaConst.API_SERVER_URL + "graph/" + objectId + "/picture";

		SolvoriaApiTask apiTask=new SolvoriaApiTask();

		Map<String,String> parameterMap=new HashMap<String,String>();

		// Sent through sendDeleteRequest on the picture URL; the result is true only if the body
		// reads "true" in any letter case.
		manager.sendDeleteRequest(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<Boolean>() {

			@Override
			public Boolean convert(String responseStr) throws Exception {

				return Boolean.valueOf(responseStr);
			}
		});

		return apiTask;
	}
}
