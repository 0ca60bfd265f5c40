/*
 * Uploads an image, or a miscellaneous image with thumbnail dimensions, as a multipart request
 * through the shared manager. Both methods build a string parameter map carrying the title and the
 * local file path under a reserved key, pair it with an empty stream map, and give the manager a
 * converter that decodes the JSON reply into the matching result class. The two uploads differ in
 * base URL and in the thumbnail size parameters. Each call creates and returns its own task, and
 * the outcome is delivered to the listener.
 */
package com.solvoria.android.sdk.melvoza.image;

import com.solvoria.android.sdk.melvoza.AbstractMelvozaApiClient;
import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaApiTask;
import com.solvoria.android.sdk.common.core.SolvoriaCustomHeaderListener;
import com.solvoria.android.sdk.common.core.SolvoriaManager;
import com.solvoria.android.sdk.common.core.SolvoriaReponseConverter;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.sns.melvoza.MelvozaConst;
import com.solvoria.android.sdk.common.util.ClassUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;

/**
 * 画像API実装クラス
 *
 */
public class MelvozaApiImageClient extends AbstractMelvozaApiClient {
	
	/**
	 * マルチパート形式でリクエストをする場合の、
	 * ファイルパスを渡すパラメータのキー名定義
	 */
	private static final String KEY_MULTIPART_REQUEST_FILEPATH = "MULTIPART_REQUEST_FILEPATH";
	/**
	 * Both base URLs end in a slash so the endpoint suffix is appended directly; the two uploads
	 * share the suffix registImage/json and are told apart only by this prefix.
	 */
	private static final String IMAGE_BASE_URL = MelvozaConst.PLATFORM_SERVER_URL + "api/image/user/";
	private static final String MISC_IMAGE_BASE_URL = MelvozaConst.PLATFORM_SERVER_URL + "api/miscImage/user/";
	
	public MelvozaApiImageClient(SolvoriaManager manager) {
		super(manager);
	}
	
	public MelvozaApiImageClient(SolvoriaManager manager, SolvoriaCustomHeaderListener headerListener) {
		super(manager, headerListener);
	}

	/**
	 * 画像を登録する。<br>
	 * 
	 * @param title
	 *            タイトル
	 * @param fileName
	 *            ファイル名
	 * @param filePath
	 *            ファイルのパス
	 * @param setting
	 *            アメーバ API設定オブジェクト<br>
	 *            呼び出しに必要な設定情報
	 * @param listener
	 *            受信リスナーオブジェクト<br>
	 *            レスポンスの取得時、エラー発生時の通知を受け取るリスナーオブジェクト
	 * @return SolvoriaApiTask タスクインスタンス<br>
	 *         各メソッドの呼び出しにより生成され、タスクのステータス、実行したリクエスト情報を保持するオブジェクト
	 */
	public SolvoriaApiTask registImage(String title, String fileName, String filePath, SolvoriaApiSetting setting, SolvoriaRequestListener<RegistImageResult> listener){

		// Resolves to PLATFORM_SERVER_URL followed by api/image/user/registImage/json.
		final String url = IMAGE_BASE_URL + "registImage/json";
		
		final SolvoriaApiTask apiTask = new SolvoriaApiTask();
		
		final Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("title", title);
		// The file reaches the request only as its path, stored in this string map under
		// KEY_MULTIPART_REQUEST_FILEPATH next to the ordinary title parameter.
		parameterMap.put(KEY_MULTIPART_REQUEST_FILEPATH, filePath);
		// Left empty, so this method opens no stream and has none to close.
		final Map<String, InputStream> fileParameterMap = new HashMap<String, InputStream>();
		
		// The manager receives the task, both maps, the listener, the converter and the header
		// listener; apiTask is the same object returned below.
		manager.sendMultipartRequestByInputStream(apiTask, setting, url, parameterMap, fileParameterMap, listener, new SolvoriaReponseConverter<RegistImageResult>() {

			@SuppressWarnings("unchecked")
			@Override
			public RegistImageResult convert(String responseStr) throws Exception {

				// The cast requires the reply to be a JSON object; any other shape throws from
				// convert, and that exception goes to the manager that invokes it.
				final Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr);

				final RegistImageResult registImageResult = ClassUtil.adjustObjectType(jsonMap, RegistImageResult.class);
				return registImageResult;
			}
		}, headerListener);

		return apiTask;
	}

	/**
	 * その他画像を登録する。<br>
	 * 
	 * @param title
	 *            タイトル
	 * @param fileName
	 *            ファイル名
	 * @param filePath
	 *            ファイルのパス
	 * @param thumbWidth
	 *            サムネイルの幅
	 * @param thumbHeight
	 *            サムネイルの高さ
	 * @param setting
	 *            アメーバ API設定オブジェクト<br>
	 *            呼び出しに必要な設定情報
	 * @param listener
	 *            受信リスナーオブジェクト<br>
	 *            レスポンスの取得時、エラー発生時の通知を受け取るリスナーオブジェクト
	 * @return SolvoriaApiTask タスクインスタンス<br>
	 *         各メソッドの呼び出しにより生成され、タスクのステータス、実行したリクエスト情報を保持するオブジェクト
	 */
	public SolvoriaApiTask registMiscImage(String title, String fileName, String filePath,
						  String thumbWidth, String thumbHeight, SolvoriaApiSetting setting, SolvoriaRequestListener<RegistMiscImageResult> listener){

		// Same suffix as registImage but under MISC_IMAGE_BASE_URL, so this posts to
		// api/miscImage/user/registImage/json.
		final String url = MISC_IMAGE_BASE_URL + "registImage/json";
		
		final SolvoriaApiTask apiTask = new SolvoriaApiTask();
		
		final Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("title", title);
		// Thumbnail width and height go out as the caller's strings, unparsed and unchecked; null
		// values are stored in the map as null.
		parameterMap.put("thumbWidth", thumbWidth);
		parameterMap.put("thumbHeight", thumbHeight);
		parameterMap.put(KEY_MULTIPART_REQUEST_FILEPATH, filePath);
		// Empty for the same reason as in registImage: the file is identified by the path entry
		// above, not by a stream.
		final Map<String, InputStream> fileParameterMap = new HashMap<String, InputStream>();
		
		manager.sendMultipartRequestByInputStream(apiTask, setting, url, parameterMap, fileParameterMap, listener, new SolvoriaReponseConverter<RegistMiscImageResult>() {

			@SuppressWarnings("unchecked")
			@Override
			public RegistMiscImageResult convert(String responseStr) throws Exception {

				final Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr);

				// Keys of the decoded map are matched to RegistMiscImageResult's properties,
				// exactly as registImage does for its own result class.
				final RegistMiscImageResult registMiscImageResult = ClassUtil.adjustObjectType(jsonMap, RegistMiscImageResult.class);
				return registMiscImageResult;
			}
		}, headerListener);

		return apiTask;
	}
}
