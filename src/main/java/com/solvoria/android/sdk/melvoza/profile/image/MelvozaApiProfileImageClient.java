/*
 * Sends the profile image API calls for listing, uploading, deleting and choosing the main picture
 * through the shared SolvoriaManager. Each call goes to BASE_URL plus an endpoint name and
 * "/json". Every method creates a fresh SolvoriaApiTask and fills a string parameter map. It then
 * hands manager a converter that decodes the JSON reply with JSONIC into a result class, and
 * returns the task. The manager and headerListener fields come from AbstractMelvozaApiClient
 * through the constructors, and every request forwards headerListener.
 */
package com.solvoria.android.sdk.melvoza.profile.image;

import com.solvoria.android.sdk.melvoza.AbstractMelvozaApiClient;
import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaApiTask;
import com.solvoria.android.sdk.common.core.SolvoriaCustomHeaderListener;
import com.solvoria.android.sdk.common.core.SolvoriaManager;
import com.solvoria.android.sdk.common.core.SolvoriaReponseConverter;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.sns.melvoza.MelvozaConst;
import com.solvoria.android.sdk.common.util.ClassUtil;
import com.solvoria.android.sdk.common.util.FilenameUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

public class MelvozaApiProfileImageClient extends AbstractMelvozaApiClient {

	/**
	 * Base URL for profile image API
	 */
	private static final String BASE_URL = MelvozaConst.PLATFORM_SERVER_URL
			+ "api/profile/image/";
	
	/**
	 * Create a client
	 * @param manager
	 */
	public MelvozaApiProfileImageClient(SolvoriaManager manager) {
		super(manager);
	}
	
	/**
	 * Create a client with header listener
	 * @param manager
	 * @param headerListener
	 */
	public MelvozaApiProfileImageClient(SolvoriaManager manager,
			SolvoriaCustomHeaderListener headerListener) {
		super(manager, headerListener);
	}

	/**
	 * プロフィール写真情報を取得
	 * @return プロフィール写真情報
	 */
	public SolvoriaApiTask getImages(SolvoriaApiSetting setting,
			SolvoriaRequestListener<GetImagesResult> listener) {
		
		String url = BASE_URL + "getImages/json";
		
		SolvoriaApiTask apiTask = new SolvoriaApiTask();
		
		// getImages sends no request parameters, but an empty map is still passed to
		// sendGetRequest.
		Map<String, String> parameterMap = new HashMap<String, String>();
		
		this.manager.sendGetRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<GetImagesResult>() {
					@SuppressWarnings("unchecked")
					@Override
					public GetImagesResult convert(String responseStr)
							throws Exception {
						Map<String, Object> jsonMap
								= (Map<String, Object>) JSON.decode(responseStr);
						
						GetImagesResult result = new GetImagesResult();
						
						// Only the top-level "melvozaId" and "profileImages" keys are read. The ID
						// goes through adjustObjectType with String.class rather than a plain
						// cast.
						result.setMelvozaId(
								ClassUtil.adjustObjectType(jsonMap.get("melvozaId"),
										String.class));
						
						List<Map<String, Object>> subList
								= (List<Map<String, Object>>) jsonMap.get("profileImages");
						
						// Each map in the "profileImages" array is converted into a
						// ProfileImageDto, and the subList is cast to a raw List for this call.
						result.setProfileImages(ClassUtil.convertMapListToFlatList((List) subList,
								ProfileImageDto.class));
						
						return result;
					}
				}, headerListener);
		
		// The task is returned as soon as the request is handed to the manager. The converted
		// result reaches the caller through listener, not through this return value.
		return apiTask;
	}
	
	/**
	 * プロフィール写真を登録
	 * @param mainFlag プロフィールメイン写真設定フラグ
	 * @param fileName ファイル名
	 * @param filePath ファイルのパス
	 * @return プロフィール写真の登録結果
	 */
	public SolvoriaApiTask registImage(
			String mainFlag, String fileName, String filePath,
			SolvoriaApiSetting setting,
			SolvoriaRequestListener<RegistImageResult> listener) {
		
		String url = BASE_URL + "registImage/json";
		
		SolvoriaApiTask apiTask = new SolvoriaApiTask();
		
		Map<String, String> parameterMap = new HashMap<String, String>();
		
		parameterMap.put("mainFlag", mainFlag);
		// The file is identified to the manager by its path under this key, while fileParameterMap
		// below is passed with no entries.
		parameterMap.put("MULTIPART_REQUEST_FILEPATH", filePath);
		
		Map<String, InputStream> fileParameterMap = new HashMap<String, InputStream>();
		
		String contentType = null;
		// The content type is taken from fileName, not filePath, and the match is exact and
		// case-sensitive. An extension of "png" gives "image/png", but "jpeg" or "JPG" match none
		// of the three, so contentType stays null.
		String extension = FilenameUtil.getExtension(fileName);
		if ("gif".equals(extension) || "jpg".equals(extension) || "png".equals(extension)) {
			contentType = "image/" + extension;
		}

		// "dataFile" is passed as the multipart part name and "UTF-8" as the encoding argument,
		// alongside the possibly null contentType.
		this.manager.sendMultipartRequestByInputStream(
				apiTask,
				setting,
				url,
				parameterMap,
				fileParameterMap,
				"dataFile",
				contentType,
				"UTF-8",
				listener,
				new SolvoriaReponseConverter<RegistImageResult>() {
					@SuppressWarnings("unchecked")
					@Override
					public RegistImageResult convert(String responseStr)
							throws Exception {
						Map<String, Object> jsonMap
								= (Map<String, Object>) JSON.decode(responseStr);
						// Unlike getImages, the whole decoded map is handed to adjustObjectType
						// with RegistImageResult.class instead of being read key by key.
						return ClassUtil.adjustObjectType(jsonMap,
								RegistImageResult.class);
					}
				},
				headerListener);
		
		return apiTask;
	}
	
	/**
	 * プロフィール写真を削除
	 * @param pictureId プロフィール写真のID
	 * @return 処理結果
	 */
	public SolvoriaApiTask deleteImage(final String pictureId,
			SolvoriaApiSetting setting,
			SolvoriaRequestListener<DeleteImageResult> listener) {
		
		String url = BASE_URL + "deleteImage/json";
		
		SolvoriaApiTask apiTask = new SolvoriaApiTask();
		
		Map<String, String> parameterMap = new HashMap<String, String>();
		
		// The single pictureId is sent as a POST parameter.
		parameterMap.put("pictureId", pictureId);
		
		this.manager.sendPostRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<DeleteImageResult>() {
					@SuppressWarnings("unchecked")
					@Override
					public DeleteImageResult convert(String responseStr)
							throws Exception {
						Map<String, Object> jsonMap
								= (Map<String, Object>) JSON.decode(responseStr);
						return ClassUtil.adjustObjectType(jsonMap,
								DeleteImageResult.class);
					}
				},
				headerListener);
		
		return apiTask;
	}
	
	/**
	 * プロフィール写真のメイン写真を変更
	 * @param pictureId プロフィール写真のID
	 * @return メイン写真の変更結果
	 */
	public SolvoriaApiTask changeImage(final String pictureId,
			SolvoriaApiSetting setting,
			SolvoriaRequestListener<ChangeImageResult> listener) {
		
		String url = BASE_URL + "changeImage/json";
		
		SolvoriaApiTask apiTask = new SolvoriaApiTask();
		
		Map<String, String> parameterMap = new HashMap<String, String>();
		
		parameterMap.put("pictureId", pictureId);
		
		// changeImage differs from deleteImage only in its endpoint and result class. Both POST
		// just the pictureId.
		this.manager.sendPostRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<ChangeImageResult>() {
					@SuppressWarnings("unchecked")
					@Override
					public ChangeImageResult convert(String responseStr)
							throws Exception {
						Map<String, Object> jsonMap
								= (Map<String, Object>) JSON.decode(responseStr);
						return ClassUtil.adjustObjectType(jsonMap,
								ChangeImageResult.class);
					}
				},
				headerListener);
		
		return apiTask;
	}
}
