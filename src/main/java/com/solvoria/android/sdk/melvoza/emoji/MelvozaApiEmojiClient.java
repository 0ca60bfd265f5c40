/*
 * Fetches a user's favorite emoji list from the emoji server as a paged GET request routed through
 * the shared manager. The three-argument overload passes a null id to the full method, which
 * substitutes the manager's logged-in user id. The response is JSONP, so the converter strips the
 * callback wrapper before decoding with JSONIC, then turns each map in the "data" array into an
 * EmojiDto. The returned task is the one handed to the manager, and the list reaches the caller
 * through the listener.
 */
package com.solvoria.android.sdk.melvoza.emoji;

import com.solvoria.android.sdk.melvoza.AbstractMelvozaApiClient;
import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaApiTask;
import com.solvoria.android.sdk.common.core.SolvoriaCustomHeaderListener;
import com.solvoria.android.sdk.common.core.SolvoriaManager;
import com.solvoria.android.sdk.common.core.SolvoriaReponseConverter;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.sns.melvoza.MelvozaConst;
import com.solvoria.android.sdk.common.util.ClassUtil;
import com.solvoria.android.sdk.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

/**
 * 絵文字API実装クラス
 *
 */
public class MelvozaApiEmojiClient extends AbstractMelvozaApiClient {
	
	private static final String BASE_URL = MelvozaConst.EMOJI_SERVER_URL + "api/";
	
	public MelvozaApiEmojiClient(SolvoriaManager manager) {
		super(manager);
	}
	
	public MelvozaApiEmojiClient(SolvoriaManager manager, SolvoriaCustomHeaderListener headerListener) {
		super(manager, headerListener);
	}
	
	/**
	 * 絵文字お気に入りリストを取得する。<br>
	 * 
	 * @param page
	 *            ページ番号
	 * @param size
	 *            1ページの取得件数
	 * @param setting
	 *            アメーバ API設定オブジェクト<br>
	 *            呼び出しに必要な設定情報
	 * @param listener
	 *            受信リスナーオブジェクト<br>
	 *            レスポンスの取得時、エラー発生時の通知を受け取るリスナーオブジェクト
	 * @return SolvoriaApiTask タスクインスタンス<br>
	 *         各メソッドの呼び出しにより生成され、タスクのステータス、実行したリクエスト情報を保持するオブジェクト
	 */
	public SolvoriaApiTask favoriteList(String page, String size, SolvoriaApiSetting setting, SolvoriaRequestListener<List<EmojiDto>> listener) {
		// Passing null makes the full overload fill in manager.getLoginUserId(), so this form
		// always targets the logged-in user.
		return favoriteList(null, page, size, setting, listener);
	}

	/**
	 * ユーザの絵文字お気に入りリストを取得する。<br>
	 * 
	 * @param melvozaId
	 *            アメーバID<br>
	 *            アメーバIDを指定する場合に利用します。指定がない場合は、ログインユーザのIDが対象となります。
	 * @param page
	 *            ページ番号
	 * @param size
	 *            1ページの取得件数
	 * @param setting
	 *            アメーバ API設定オブジェクト<br>
	 *            呼び出しに必要な設定情報
	 * @param listener
	 *            受信リスナーオブジェクト<br>
	 *            レスポンスの取得時、エラー発生時の通知を受け取るリスナーオブジェクト
	 * @return SolvoriaApiTask タスクインスタンス<br>
	 *         各メソッドの呼び出しにより生成され、タスクのステータス、実行したリクエスト情報を保持するオブジェクト
	 */
	public SolvoriaApiTask favoriteList(String melvozaId, String page, String size, SolvoriaApiSetting setting, SolvoriaRequestListener<List<EmojiDto>> listener){

		// Unlike the blog-ranking endpoints this one answers in JSONP, which is why the converter
		// below unwraps the text before decoding it.
		final String url = BASE_URL + "favorite/list/jsonp";
		
		final SolvoriaApiTask apiTask = new SolvoriaApiTask();

		final Map<String, String> parameterMap = new HashMap<String, String>();
		// Only null triggers the login-user fallback; an empty string is sent unchanged.
		if(melvozaId == null){
			parameterMap.put("melvozaId", manager.getLoginUserId());
		}else{
			parameterMap.put("melvozaId", melvozaId);
		}
		// page and size are forwarded as given, with no range check; a null stays null in the map.
		parameterMap.put("page", page);
		parameterMap.put("size", size);

		manager.sendGetRequest(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<List<EmojiDto>>() {
			@SuppressWarnings("unchecked")
			@Override
			public List<EmojiDto> convert(String responseStr) throws Exception {

				List<EmojiDto> resultList = null;
				// A null response yields the immutable list from Collections.emptyList, while any
				// decoded response yields a new ArrayList, so only the latter can be added to by
				// the caller.
				if(responseStr != null){
					// JSONPのcallback(...)を外してJSON部分のみ取り出す
					String jsonpString = StringUtil.replace(responseStr, "callback(", "");
					// Worked example: callback({"data":[...]}) becomes {"data":[...]}) after the
					// replace, and dropping the final character removes the closing parenthesis,
					// leaving {"data":[...]} for JSON.decode; the cast requires that text to be a
					// JSON object.
					final Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(jsonpString.substring(0, jsonpString.length() -1));

					resultList = new ArrayList<EmojiDto>();

					// A response without a "data" key leaves the list empty rather than null;
					// entries are converted with ClassUtil.adjustObjectType and kept in response
					// order.
					final List<Map<String, Object>> emojiDtoList = (List<Map<String, Object>>) jsonMap.get("data");
					if(emojiDtoList != null){
						for(Map<String, Object> emojiDtoMap : emojiDtoList){
							resultList.add(ClassUtil.adjustObjectType(emojiDtoMap, EmojiDto.class));
						}
					}
				}else{
					resultList = Collections.emptyList();
				}

				return resultList;
			}
		}, headerListener);

		return apiTask;
	}

}
