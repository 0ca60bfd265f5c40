/*
 * Reads, updates and deletes a single photo through the graph API. Each method builds "graph/"
 * plus the photo id on SolvoriaConst.API_SERVER_URL and creates a new SolvoriaApiTask. It passes
 * the request to the shared SolvoriaManager with a converter and returns that same task. Reads
 * decode the JSON object and map it onto Photo with ClassUtil. Update and delete turn the response
 * text into a Boolean.
 */
package com.solvoria.android.sdk.graph.photo;

import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaApiTask;
import com.solvoria.android.sdk.common.core.SolvoriaConst;
import com.solvoria.android.sdk.common.core.SolvoriaManager;
import com.solvoria.android.sdk.common.core.SolvoriaReponseConverter;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.util.ClassUtil;
import com.solvoria.android.sdk.graph.dto.Photo;

import java.util.HashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;

public class SolvoriaGraphPhotoClient{

	/**
	 * Assigned only by the constructor; every request goes through this one manager.
	 */
	private SolvoriaManager manager=null;

	// コンストラクタ
	public SolvoriaGraphPhotoClient(SolvoriaManager manager){

		this.manager=manager;
	}

	/**
	 * 写真を取得します。
	 * @param setting アメーバメッセージング設定
	 * @param listener 処理結果リスナー
	 * @return アメーバメッセージングAPI実行タスク
	 */
	public SolvoriaApiTask getPhoto(String photoId,SolvoriaApiSetting setting,SolvoriaRequestListener<Photo> listener) {

		// A null photoId is concatenated as the text "null".
		String url=SolvoriaConst.API_SERVER_URL + "graph/" + photoId;

		SolvoriaApiTask apiTask=new SolvoriaApiTask();

		Map<String,String> parameterMap=new HashMap<String,String>();

		manager.sendGetRequest(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<Photo>() {

			@Override
			public Photo convert(String responseStr) throws Exception {

				@SuppressWarnings("unchecked")
				Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr);

				// The decoded map must be a JSON object, otherwise the cast above throws
				// ClassCastException; ClassUtil then fills a Photo from it.
				return ClassUtil.adjustObjectType(jsonMap, Photo.class);
			}
		});

		return apiTask;
	}

	/**
	 * 写真を更新します。
	 * @param setting アメーバメッセージング設定
	 * @param listener 処理結果リスナー
	 * @return アメーバメッセージングAPI実行タスク
	 */
	public SolvoriaApiTask updatePhoto(Photo photo,SolvoriaApiSetting setting,SolvoriaRequestListener<Boolean> listener) {

		// photo.id is read first, so a null photo throws NullPointerException before the task is
		// created.
		String url=SolvoriaConst.API_SERVER_URL + "graph/" + photo.id;

		SolvoriaApiTask apiTask=new SolvoriaApiTask();

		// Names of the identifier and server-side Photo fields are passed alongside the photo;
		// name, description, link and albumId are not listed.
		String[] excepts=new String[]{"id", "url", "authKey", "time", "changes", "via"};
		manager.sendPostRequest(apiTask, setting, url, photo, excepts, listener, new SolvoriaReponseConverter<Boolean>() {

			@Override
			public Boolean convert(String responseStr) throws Exception {

				// True only when the body is "true" in any letter case; any other text, including
				// an empty body, yields false.
				return Boolean.valueOf(responseStr);
			}
		});

		return apiTask;
	}

	/**
	 * 写真を削除します。
	 * @param setting アメーバメッセージング設定
	 * @param listener 処理結果リスナー
	 * @return アメーバメッセージングAPI実行タスク
	 */
	public SolvoriaApiTask deletePhoto(String photoId,SolvoriaApiSetting setting,SolvoriaRequestListener<Boolean> listener) {

		String url=SolvoriaConst.API_SERVER_URL + "graph/" + photoId;

		SolvoriaApiTask apiTask=new SolvoriaApiTask();

		Map<String,String> parameterMap=new HashMap<String,String>();

		// Same URL as getPhoto, sent through sendDeleteRequest.
		manager.sendDeleteRequest(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<Boolean>() {

			@Override
			public Boolean convert(String responseStr) throws Exception {

				return Boolean.valueOf(responseStr);
			}
		});

		return apiTask;
	}
}
