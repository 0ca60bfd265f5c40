/*
 * Wraps the graph API's album endpoints and album photo endpoints. Each public method builds a URL
 * from SolvoriaConst.API_SERVER_URL, then "graph/", then an id. It creates a fresh SolvoriaApiTask
 * and hands the task, setting, URL, parameters, listener and a response converter to the shared
 * SolvoriaManager. The converter turns the raw response string into the listener's type. It either
 * decodes JSON into a map and maps it onto a DTO with ClassUtil, or uses Boolean.valueOf. Every
 * method returns the task it created, which is the same object given to the manager.
 */
package com.solvoria.android.sdk.graph.album;

import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaApiTask;
import com.solvoria.android.sdk.common.core.SolvoriaConst;
import com.solvoria.android.sdk.common.core.SolvoriaManager;
import com.solvoria.android.sdk.common.core.SolvoriaReponseConverter;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.util.ClassUtil;
import com.solvoria.android.sdk.graph.dto.Album;
import com.solvoria.android.sdk.graph.dto.Photos;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.apache.http.client.utils.URLEncodedUtils;

public class SolvoriaGraphAlbumClient{

	/**
	 * Set once by the constructor and used by every request method; with a null manager, each call
	 * throws NullPointerException at the send call.
	 */
	private SolvoriaManager manager=null;

	// コンストラクタ
	public SolvoriaGraphAlbumClient(SolvoriaManager manager){

		this.manager=manager;
	}

	/**
	 * アルバムを取得します。
	 * @param setting アメーバメッセージング設定
	 * @param listener 処理結果リスナー
	 * @return アメーバメッセージングAPI実行タスク
	 */
	public SolvoriaApiTask getAlbum(String albumId,SolvoriaApiSetting setting,SolvoriaRequestListener<Album> listener) {

		// The id is concatenated as given, so a null albumId yields the literal path segment
		// "null".
		String url=SolvoriaConst.API_SERVER_URL + "graph/" + albumId;

		SolvoriaApiTask apiTask=new SolvoriaApiTask();

		// Empty map: this GET carries no query parameters, but the manager call still takes a map.
		Map<String,String> parameterMap=new HashMap<String,String>();

		manager.sendGetRequest(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<Album>() {

			@Override
			public Album convert(String responseStr) throws Exception {

				// JSON.decode returns Object; the cast assumes the response is a JSON object, so a
				// top-level array or scalar raises ClassCastException inside convert.
				@SuppressWarnings("unchecked")
				Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr);

				// ClassUtil.adjustObjectType builds the Album from the decoded map, and that
				// object is what the listener receives.
				return ClassUtil.adjustObjectType(jsonMap, Album.class);
			}
		});

		return apiTask;
	}

	/**
	 * アルバムを更新します。
	 * @param setting アメーバメッセージング設定
	 * @param listener 処理結果リスナー
	 * @return アメーバメッセージングAPI実行タスク
	 */
	public SolvoriaApiTask updateAlbum(Album album,SolvoriaApiSetting setting,SolvoriaRequestListener<Boolean> listener) {

		// Reads album.id directly, so a null album throws NullPointerException before any task or
		// request exists.
		String url=SolvoriaConst.API_SERVER_URL + "graph/" + album.id;

		SolvoriaApiTask apiTask=new SolvoriaApiTask();

		// These names match Album's id, time, changes and via fields and are handed to
		// sendPostRequest with the album; name, description, albumType, privacy and type are not
		// listed.
		String[] excepts=new String[]{"id", "time", "changes", "via"};
		manager.sendPostRequest(apiTask, setting, url, album, excepts, listener, new SolvoriaReponseConverter<Boolean>() {

			@Override
			public Boolean convert(String responseStr) throws Exception {

				// Boolean.valueOf is true only for the text "true" in any letter case: "TRUE"
				// gives true, while "1", an empty body or null give false.
				return Boolean.valueOf(responseStr);
			}
		});

		return apiTask;
	}

	/**
	 * アルバムを削除します。
	 * @param setting アメーバメッセージング設定
	 * @param listener 処理結果リスナー
	 * @return アメーバメッセージングAPI実行タスク
	 */
	public SolvoriaApiTask deleteAlbum(String albumId,SolvoriaApiSetting setting,SolvoriaRequestListener<Boolean> listener) {

		String url=SolvoriaConst.API_SERVER_URL + "graph/" + albumId;

		SolvoriaApiTask apiTask=new SolvoriaApiTask();

		Map<String,String> parameterMap=new HashMap<String,String>();

		// Same URL shape as getAlbum; it differs only by calling sendDeleteRequest instead of
		// sendGetRequest.
		manager.sendDeleteRequest(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<Boolean>() {

			@Override
			public Boolean convert(String responseStr) throws Exception {

				return Boolean.valueOf(responseStr);
			}
		});

		return apiTask;
	}

	/**
	 * 写真を取得します。
	 * @param setting アメーバメッセージング設定
	 * @param listener 処理結果リスナー
	 * @return アメーバメッセージングAPI実行タスク
	 */
	public SolvoriaApiTask getPhotos(String albumId,Integer limit,Integer offset,SolvoriaApiSetting setting,SolvoriaRequestListener<Photos> listener) {

		String url=SolvoriaConst.API_SERVER_URL + "graph/" + albumId + "/photos";

		SolvoriaApiTask apiTask=new SolvoriaApiTask();

		Map<String,String> parameterMap=new HashMap<String,String>();

		// Both paging values are optional: null leaves the key out, a value is stringified, so
		// limit=20 and offset=40 become "20" and "40".
		if(limit!=null){

			parameterMap.put("limit",String.valueOf(limit));
		}
		if(offset!=null){

			parameterMap.put("offset",String.valueOf(offset));
		}

		manager.sendGetRequest(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<Photos>() {

			@Override
			public Photos convert(String responseStr) throws Exception {

				@SuppressWarnings("unchecked")
				Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr);

				return ClassUtil.adjustObjectType(jsonMap, Photos.class);
			}
		});

		return apiTask;
	}

	/**
	 * 写真を投稿します。
	 * @param setting アメーバメッセージング設定
	 * @param listener 処理結果リスナー
	 * @return アメーバメッセージングAPI実行タスク
	 */
	public SolvoriaApiTask postPhoto(String albumId,String filePath,String message,String link,SolvoriaApiSetting setting,SolvoriaRequestListener<String> listener) {

		String url=SolvoriaConst.API_SERVER_URL + "graph/" + albumId + "/photos";

		SolvoriaApiTask apiTask=new SolvoriaApiTask();

		// The text fields travel in the URL query string, not in the multipart parameters.
		Map<String,String> queryParameterMap=new HashMap<String, String>();
		// message is put even when null, since HashMap accepts null values; link is added only
		// when non-null.
		queryParameterMap.put("message",message);
		if(link!=null){

			queryParameterMap.put("link",link);
		}

		// The map becomes name-value pairs that URLEncodedUtils.format joins with "&" and
		// form-encodes as UTF-8, so message "hi there" becomes message=hi+there; pair order
		// follows HashMap iteration and is not fixed.
		String query=URLEncodedUtils.format(manager.convertParameterMapToNameValuePairArray(queryParameterMap),"UTF-8");

		// The base URL has no query yet, so "?" is the correct first separator.
		url=url+"?"+query;

		Map<String,String> parameterMap=new HashMap<String,String>();
		// The upload file is identified by its path under this key rather than as a stream.
		parameterMap.put("MULTIPART_REQUEST_FILEPATH",filePath);

		// Left empty; the file is given only through the path entry above.
		Map<String, InputStream> fileParameterMap=new HashMap<String, InputStream>();

		// "file" is the part name passed to the manager; the two nulls fill optional arguments of
		// this overload.
		manager.sendMultipartRequestByInputStream(apiTask,setting,url,parameterMap,fileParameterMap,"file",null,null,listener,new SolvoriaReponseConverter<String>() {

			@Override
			public String convert(String responseStr) throws Exception {

				@SuppressWarnings("unchecked")
				Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr);

				// Only the id is returned: null if the key is absent, ClassCastException if its
				// value is not a string.
				return (String) jsonMap.get("id");
			}
		});

		return apiTask;
	}
}
