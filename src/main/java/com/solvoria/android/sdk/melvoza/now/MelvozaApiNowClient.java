package com.solvoria.android.sdk.melvoza.now;

import com.solvoria.android.sdk.melvoza.AbstractMelvozaApiClient;
import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaApiTask;
import com.solvoria.android.sdk.common.core.SolvoriaCustomHeaderListener;
import com.solvoria.android.sdk.common.core.SolvoriaManager;
import com.solvoria.android.sdk.common.core.SolvoriaReponseConverter;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.sns.melvoza.MelvozaConst;
import com.solvoria.android.sdk.common.util.ClassUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

/**
 * Client for the "now" endpoints. Every method builds a fresh task and parameter map, hands them
 * to the manager and returns the task at once. The result or failure reaches the caller only
 * through the listener.
 */
public class MelvozaApiNowClient extends AbstractMelvozaApiClient {
	/**
	 * APIのベースURL
	 */
	private static final String BASE_URL = MelvozaConst.PLATFORM_SERVER_URL + "api/now/";

	/**
	 * コンストラクタ
	 * 
	 * @param manager Amebameインスタンス
	 */
	public MelvozaApiNowClient(SolvoriaManager manager){
		// Keeps the manager for all requests. headerListener is left as the superclass sets it for
		// this constructor.
		super(manager);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param manager Amebameインスタンス
	 * @param headerListener カスタムヘッダ設定
	 */
	public MelvozaApiNowClient(SolvoriaManager manager, SolvoriaCustomHeaderListener headerListener){
		// headerListener is passed to every request below, so custom headers apply to every
		// endpoint of this client.
		super(manager, headerListener);
	}
	
	/**
	 * 投稿
	 * @param entryText 投稿者に投稿する内容
	 * @param imageId 投稿時に一緒に登録する画像のID
	 * @param entryDevice 投稿のデバイス区分
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask postNow(String entryText, String imageId, String entryDevice, SolvoriaApiSetting setting, SolvoriaRequestListener<Void> listener) {
		//APIのURL設定
		String url = BASE_URL + "postNow/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// HashMap accepts null values, so a null argument still becomes a key here. Whether it is
		// sent as empty or dropped depends on the manager.
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("entryText", entryText);
		parameterMap.put("imageId", imageId);
		parameterMap.put("entryDevice", entryDevice);
		// The converter argument is null because the listener type is Void, so no response body is
		// decoded into a value.
		manager.sendPostRequest(apiTask, setting, url, parameterMap, listener, null, this.headerListener);
		return apiTask;
	}

	/**
	 * リプライ投稿
	 * @param entryText 投稿者に投稿する内容
	 * @param imageId 投稿時に一緒に登録する画像のID
	 * @param melvozaId 元投稿のユーザID
	 * @param replyEntryId リプライする投稿のID
	 * @param entryDevice 投稿のデバイス区分
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask postReply(String entryText, String imageId, String melvozaId, String replyEntryId, String entryDevice, SolvoriaApiSetting setting, SolvoriaRequestListener<Void> listener) {
		//APIのURL設定
		String url = BASE_URL + "postReply/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// melvozaId and replyEntryId together identify the post being replied to. Both go to the
		// server as given, with no local check that they match.
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("entryText", entryText);
		parameterMap.put("imageId", imageId);
		parameterMap.put("melvozaId", melvozaId);
		parameterMap.put("replyEntryId", replyEntryId);
		parameterMap.put("entryDevice", entryDevice);
		// Sent the same way as postNow: a POST with no converter, so the listener receives no
		// decoded value.
		manager.sendPostRequest(apiTask, setting, url, parameterMap, listener, null, this.headerListener);
		return apiTask;
	}

	/**
	 * アメ削除
	 * @param entryId 削除する投稿のID
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask deleteNow(String entryId, SolvoriaApiSetting setting, SolvoriaRequestListener<Void> listener) {
		//APIのURL設定
		String url = BASE_URL + "deleteNow/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// Only the entry ID is sent. Whether the caller owns the entry is decided by the server,
		// not here.
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("entryId", entryId);
		manager.sendPostRequest(apiTask, setting, url, parameterMap, listener, null, this.headerListener);
		return apiTask;
	}

	/**
	 * フォロー
	 * @param melvozaId ユーザID
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask follow(String melvozaId, SolvoriaApiSetting setting, SolvoriaRequestListener<Void> listener) {
		//APIのURL設定
		String url = BASE_URL + "follow/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// follow, unfollow and rejectFollow share one shape and differ only in the URL, so a
		// change to one usually belongs in all three.
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("melvozaId", melvozaId);
		manager.sendPostRequest(apiTask, setting, url, parameterMap, listener, null, this.headerListener);
		return apiTask;
	}

	/**
	 * フォロー解除
	 * @param melvozaId ユーザID
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask unfollow(String melvozaId, SolvoriaApiSetting setting, SolvoriaRequestListener<Void> listener) {
		//APIのURL設定
		String url = BASE_URL + "unfollow/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("melvozaId", melvozaId);
		manager.sendPostRequest(apiTask, setting, url, parameterMap, listener, null, this.headerListener);
		return apiTask;
	}

	/**
	 * フォロー拒否
	 * @param melvozaId ユーザID
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask rejectFollow(String melvozaId, SolvoriaApiSetting setting, SolvoriaRequestListener<Void> listener) {
		//APIのURL設定
		String url = BASE_URL + "rejectFollow/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("melvozaId", melvozaId);
		manager.sendPostRequest(apiTask, setting, url, parameterMap, listener, null, this.headerListener);
		return apiTask;
	}

	/**
	 * メール・SMS通知
	 * @param mailStatus メール・SMS通知設定
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask mailStatus(String mailStatus, SolvoriaApiSetting setting, SolvoriaRequestListener<Void> listener) {
		//APIのURL設定
		String url = BASE_URL + "setting/mailStatus/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// The value is passed through as an opaque string. Allowed values are not checked on the
		// client.
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("mailStatus", mailStatus);
		manager.sendPostRequest(apiTask, setting, url, parameterMap, listener, null, this.headerListener);
		return apiTask;
	}

	/**
	 * アメ・リプライの許可設定
	 * @param denyReply リプライの許可設定
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask denyReply(String denyReply, SolvoriaApiSetting setting, SolvoriaRequestListener<Void> listener) {
		//APIのURL設定
		String url = BASE_URL + "setting/denyReply/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// Same single-setting pattern as mailStatus, posted to its own URL under setting/.
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("denyReply", denyReply);
		manager.sendPostRequest(apiTask, setting, url, parameterMap, listener, null, this.headerListener);
		return apiTask;
	}

	/**
	 * アメ/リプライの非公開設定
	 * @param privateReply アメ/リプライの非公開設定
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask privateReply(String privateReply, SolvoriaApiSetting setting, SolvoriaRequestListener<Void> listener) {
		//APIのURL設定
		String url = BASE_URL + "setting/privateReply/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// Same single-setting pattern, posted to setting/privateReply.
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("privateReply", privateReply);
		manager.sendPostRequest(apiTask, setting, url, parameterMap, listener, null, this.headerListener);
		return apiTask;
	}

	/**
	 * 新規投稿の表示設定
	 * @param newEntryDisp 新規投稿の表示設定
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask newEntryDisp(String newEntryDisp, SolvoriaApiSetting setting, SolvoriaRequestListener<Void> listener) {
		//APIのURL設定
		String url = BASE_URL + "setting/newEntryDisp/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// Same single-setting pattern, posted to setting/newEntryDisp.
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("newEntryDisp", newEntryDisp);
		manager.sendPostRequest(apiTask, setting, url, parameterMap, listener, null, this.headerListener);
		return apiTask;
	}

	/**
	 * ブログアップ設定
	 * @param blogUp ブログアップ設定
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask blogUp(String blogUp, SolvoriaApiSetting setting, SolvoriaRequestListener<Void> listener) {
		//APIのURL設定
		String url = BASE_URL + "setting/blogUp/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// Same single-setting pattern, posted to setting/blogUp.
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("blogUp", blogUp);
		manager.sendPostRequest(apiTask, setting, url, parameterMap, listener, null, this.headerListener);
		return apiTask;
	}

	/**
	 * 各種設定
	 * @param mailStatus メール・SMS通知設定
	 * @param denyReply リプライの許可設定
	 * @param privateReply アメ/リプライの非公開設定
	 * @param newEntryDisp 新規投稿の表示設定
	 * @param blogUp ブログアップ設定
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask setting(String mailStatus, String denyReply, String privateReply, String newEntryDisp, String blogUp, SolvoriaApiSetting setting, SolvoriaRequestListener<Void> listener) {
		//APIのURL設定
		String url = BASE_URL + "setting/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// Sends all five settings in one request. Each of them can also be sent alone through its
		// own method above.
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("mailStatus", mailStatus);
		parameterMap.put("denyReply", denyReply);
		parameterMap.put("privateReply", privateReply);
		parameterMap.put("newEntryDisp", newEntryDisp);
		parameterMap.put("blogUp", blogUp);
		manager.sendPostRequest(apiTask, setting, url, parameterMap, listener, null, this.headerListener);
		return apiTask;
	}

	/**
	 * フォロワー一覧取得(フラグをいれない場合)
	 * @param melvozaId ユーザID
	 * @param limit 取得件数
	 * @param offset 取得開始位置
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask getFollower(String melvozaId, String limit, String offset, SolvoriaApiSetting setting, SolvoriaRequestListener<GetFollowerResult> listener) {
		//APIのURL設定
		String url = BASE_URL + "user/getFollower/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// limit and offset are strings and are sent unparsed. A caller pages by advancing offset,
		// for example limit "20" with offsets "0", "20", "40".
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("melvozaId", melvozaId);
		parameterMap.put("limit", limit);
		parameterMap.put("offset", offset);

		// This uses the WithoutAuthority variant, unlike the AndFlag versions, which use
		// sendGetRequest.
		manager.sendGetRequestWithoutAuthority(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<GetFollowerResult>() {
			@SuppressWarnings("unchecked")
			@Override
			public GetFollowerResult convert(String responseStr) throws Exception {
				// The cast assumes the body is a JSON object. Any other top-level JSON makes
				// convert throw, and the exception propagates out of convert.
				Map<String,Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr) ;
				GetFollowerResult result = new GetFollowerResult();
				// A missing key gives null from the map. That null is passed on to
				// adjustObjectType.
				result.setTotalCount(ClassUtil.adjustObjectType(jsonMap.get("totalCount"), Integer.class));
				// The element type here is String, so each follower is reduced to a flat value
				// rather than a NowUserDto.
				result.setFollowersList(ClassUtil.convertMapListToFlatList((List)jsonMap.get("followersList"),String.class));
				return result ;
			}
		}, this.headerListener);
		return apiTask;
	}

	/**
	 * フォローリスト取得
	 * @param melvozaId ユーザID
	 * @param limit 取得件数
	 * @param offset 取得開始位置
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask getFollowing(String melvozaId, String limit, String offset, SolvoriaApiSetting setting, SolvoriaRequestListener<GetFollowingResult> listener) {
		//APIのURL設定
		String url = BASE_URL + "user/getFollowing/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// Same paging parameters as getFollower: limit and offset as unparsed strings.
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("melvozaId", melvozaId);
		parameterMap.put("limit", limit);
		parameterMap.put("offset", offset);
		manager.sendGetRequestWithoutAuthority(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<GetFollowingResult>() {
			@SuppressWarnings("unchecked")
			@Override
			public GetFollowingResult convert(String responseStr) throws Exception {
				// Decoded the same way as getFollower: the body must be a JSON object.
				Map<String,Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr) ;
				GetFollowingResult result = new GetFollowingResult();
				result.setTotalCount(ClassUtil.adjustObjectType(jsonMap.get("totalCount"), Integer.class));
				// The response key read here is "followersList", and the list is stored through
				// setFollowersList.
				result.setFollowersList(ClassUtil.convertMapListToFlatList((List)jsonMap.get("followersList"),String.class));
				return result ;
			}
		}, this.headerListener);

		return apiTask;
	}

	/**
	 * フォロワー一覧取得(フラグを返す場合)
	 * @param melvozaId ユーザID
	 * @param limit 取得件数
	 * @param offset 取得開始位置
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask getFollowerAndFlag(String melvozaId, String limit, String offset, SolvoriaApiSetting setting, SolvoriaRequestListener<GetFollowerAndFlagResult> listener) {
		//APIのURL設定
		String url = BASE_URL + "user/getFollowerAndFlag/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// Same parameters as getFollower, but sent through sendGetRequest rather than the
		// WithoutAuthority variant.
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("melvozaId", melvozaId);
		parameterMap.put("limit", limit);
		parameterMap.put("offset", offset);
		manager.sendGetRequest(apiTask, setting, url, parameterMap, listener, 
				new SolvoriaReponseConverter<GetFollowerAndFlagResult>() {
					@SuppressWarnings("unchecked")
					@Override
					public GetFollowerAndFlagResult convert(String responseStr) throws Exception {
						Map<String,Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr) ;
						GetFollowerAndFlagResult result = new GetFollowerAndFlagResult();
						result.setTotalCount(ClassUtil.adjustObjectType(jsonMap.get("totalCount"), Integer.class));
						// Unlike getFollower, each element is converted to NowUserDto instead of
						// String.
						result.setFollowersList(ClassUtil.convertMapListToFlatList((List)jsonMap.get("followersList"),NowUserDto.class));
						return result ;
					}
				}, this.headerListener);
		return apiTask;
	}

	/**
	 * フォローリスト取得(フラグを返す場合)
	 * @param melvozaId ユーザID
	 * @param limit 取得件数
	 * @param offset 取得開始位置
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask getFollowingAndFlag(String melvozaId, String limit, String offset, SolvoriaApiSetting setting, SolvoriaRequestListener<GetFollowingAndFlagResult> listener) {
		//APIのURL設定
		String url = BASE_URL + "user/getFollowingAndFlag/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("melvozaId", melvozaId);
		parameterMap.put("limit", limit);
		parameterMap.put("offset", offset);
		// Sent through sendGetRequest, as in getFollowerAndFlag.
		manager.sendGetRequest(apiTask, setting, url, parameterMap, listener, 
				new SolvoriaReponseConverter<GetFollowingAndFlagResult>() {
					@SuppressWarnings("unchecked")
					@Override
					public GetFollowingAndFlagResult convert(String responseStr) throws Exception {
						Map<String,Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr) ;
						GetFollowingAndFlagResult result = new GetFollowingAndFlagResult();
						result.setTotalCount(ClassUtil.adjustObjectType(jsonMap.get("totalCount"), Integer.class));
						// Elements become NowUserDto, matching getFollowerAndFlag.
						result.setFollowersList(ClassUtil.convertMapListToFlatList((List)jsonMap.get("followersList"),NowUserDto.class));
						return result ;
					}
				}, this.headerListener);
		return apiTask;
	}

	/**
	 * ユーザ情報取得
	 * @param melvozaId ユーザID
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask getUser(String melvozaId, SolvoriaApiSetting setting, SolvoriaRequestListener<GetUserResult> listener) {
		//APIのURL設定
		String url = BASE_URL + "user/getUser/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("melvozaId", melvozaId);
		// The user record is nested under the "nowUser" key rather than at the top level of the
		// response.
		manager.sendGetRequest(apiTask, setting, url, parameterMap, listener, 
				new SolvoriaReponseConverter<GetUserResult>() {
					@SuppressWarnings("unchecked")
					@Override
					public GetUserResult convert(String responseStr) throws Exception {
						Map<String,Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr) ;
						// If "nowUser" is absent, null is what gets passed to adjustObjectType.
						return ClassUtil.adjustObjectType(jsonMap.get("nowUser"), GetUserResult.class);
					}
				}, this.headerListener);
		return apiTask;
	}

	/**
	 * タイムライン一覧
	 * @param limit 取得件数
	 * @param lastEntryId 次の取得の基準となりうるエントリーID
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask getTimelineList(String limit, String lastEntryId, SolvoriaApiSetting setting, SolvoriaRequestListener<GetTimelineListResult> listener) {
		//APIのURL設定
		String url = BASE_URL + "user/getTimelineList/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// Paging here is by lastEntryId, not offset. The caller passes the ID of the last entry
		// already received to get the next page.
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("limit", limit);
		parameterMap.put("lastEntryId", lastEntryId);
		manager.sendGetRequest(apiTask, setting, url, parameterMap, listener, 
				new SolvoriaReponseConverter<GetTimelineListResult>() {
					@SuppressWarnings("unchecked")
					@Override
					public GetTimelineListResult convert(String responseStr) throws Exception {
						// Timeline, entry, reply, log, comment and talent lists all share this
						// converter shape: totalCount plus entryList of EntryDto.
						Map<String,Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr) ;
						GetTimelineListResult result = new GetTimelineListResult();
						result.setTotalCount(ClassUtil.adjustObjectType(jsonMap.get("totalCount"), Integer.class));
						result.setEntryList(ClassUtil.convertMapListToFlatList((List)jsonMap.get("entryList"),EntryDto.class));
						return result ;
					}
				}, this.headerListener);
		return apiTask;
	}

	/**
	 * 個人のエントリー一覧
	 * @param melvozaId ユーザID
	 * @param limit 取得件数
	 * @param lastEntryId 次の取得の基準となりうるエントリーID
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask getEntryList(String melvozaId, String limit, String lastEntryId, SolvoriaApiSetting setting, SolvoriaRequestListener<GetEntryListResult> listener) {
		//APIのURL設定
		String url = BASE_URL + "user/getEntryList/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// Uses lastEntryId paging like getTimelineList, but scoped to one melvozaId.
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("melvozaId", melvozaId);
		parameterMap.put("limit", limit);
		parameterMap.put("lastEntryId", lastEntryId);
		// Sent through the WithoutAuthority variant, unlike getTimelineList.
		manager.sendGetRequestWithoutAuthority(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<GetEntryListResult>() {
					@SuppressWarnings("unchecked")
					@Override
					public GetEntryListResult convert(String responseStr) throws Exception {
						Map<String,Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr) ;
						GetEntryListResult result = new GetEntryListResult();
						result.setTotalCount(ClassUtil.adjustObjectType(jsonMap.get("totalCount"), Integer.class));
						result.setEntryList(ClassUtil.convertMapListToFlatList((List)jsonMap.get("entryList"),EntryDto.class));
						return result ;
					}
				}, this.headerListener);
		return apiTask;
	}

	/**
	 * 新着リプライリスト
	 * @param limit 取得件数
	 * @param lastEntryId エントリーリストで取得した最後のエントリーのID
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask getReplyList(String limit, String lastEntryId, SolvoriaApiSetting setting, SolvoriaRequestListener<GetReplyListResult> listener) {
		//APIのURL設定
		String url = BASE_URL + "user/getReplyList/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// Sent through sendGetRequest, with lastEntryId paging.
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("limit", limit);
		parameterMap.put("lastEntryId", lastEntryId);
		manager.sendGetRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<GetReplyListResult>() {
					@SuppressWarnings("unchecked")
					@Override
					public GetReplyListResult convert(String responseStr) throws Exception {
						Map<String,Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr) ;
						GetReplyListResult result = new GetReplyListResult();
						result.setTotalCount(ClassUtil.adjustObjectType(jsonMap.get("totalCount"), Integer.class));
						result.setEntryList(ClassUtil.convertMapListToFlatList((List)jsonMap.get("entryList"),EntryDto.class));
						return result ;
					}
				}, this.headerListener);
		return apiTask;
	}

	/**
	 * エントリー・ログの取得
	 * @param melvozaId ユーザID
	 * @param entryId エントリーID
	 * @param limit 取得件数
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask getEntryAndLog(String melvozaId, String entryId, String limit, SolvoriaApiSetting setting, SolvoriaRequestListener<GetEntryAndLogResult> listener) {
		//APIのURL設定
		String url = BASE_URL + "user/getEntryAndLog/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// This method takes no offset or lastEntryId, so there is no paging parameter.
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("melvozaId", melvozaId);
		parameterMap.put("entryId", entryId);
		parameterMap.put("limit", limit);
		manager.sendGetRequestWithoutAuthority(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<GetEntryAndLogResult>() {
					@SuppressWarnings("unchecked")
					@Override
					public GetEntryAndLogResult convert(String responseStr) throws Exception {
						Map<String,Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr) ;
						GetEntryAndLogResult result = new GetEntryAndLogResult();
						result.setTotalCount(ClassUtil.adjustObjectType(jsonMap.get("totalCount"), Integer.class));
						result.setEntryList(ClassUtil.convertMapListToFlatList((List)jsonMap.get("entryList"),EntryDto.class));
						return result ;
					}
				}, this.headerListener);
		return apiTask;
	}

	/**
	 * コメント一覧取得
	 * @param melvozaId ユーザID
	 * @param entryId エントリーID
	 * @param limit 取得件数
	 * @param offset 取得開始位置
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask getCommentList(String melvozaId, String entryId, String limit, String offset, SolvoriaApiSetting setting, SolvoriaRequestListener<GetCommentListResult> listener) {
		//APIのURL設定
		String url = BASE_URL + "user/getCommentList/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// Comments page by offset, and the response is still read from "entryList" as EntryDto.
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("melvozaId", melvozaId);
		parameterMap.put("entryId", entryId);
		parameterMap.put("limit", limit);
		parameterMap.put("offset", offset);
		manager.sendGetRequestWithoutAuthority(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<GetCommentListResult>() {
					@SuppressWarnings("unchecked")
					@Override
					public GetCommentListResult convert(String responseStr) throws Exception {
						Map<String,Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr) ;
						GetCommentListResult result = new GetCommentListResult();
						result.setTotalCount(ClassUtil.adjustObjectType(jsonMap.get("totalCount"), Integer.class));
						result.setEntryList(ClassUtil.convertMapListToFlatList((List)jsonMap.get("entryList"),EntryDto.class));
						return result ;
					}
				}, this.headerListener);
		return apiTask;
	}

	/**
	 * 新着投稿取得
	 * @param melvozaId ユーザID
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask getNewEntry(String melvozaId, SolvoriaApiSetting setting, SolvoriaRequestListener<EntryDto> listener) {
		//APIのURL設定
		String url = BASE_URL + "user/getNewEntry/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("melvozaId", melvozaId);
		// The single entry sits under the "entry" key.
		manager.sendGetRequestWithoutAuthority(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<EntryDto>() {
					@SuppressWarnings("unchecked")
					@Override
					public EntryDto convert(String responseStr) throws Exception {
						Map<String,Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr) ;
						return ClassUtil.adjustObjectType(jsonMap.get("entry"), EntryDto.class);
					}
				}, this.headerListener);
		return apiTask;
	}

	/**
	 * 新着フォロワー有り無し
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask hasNewFollower(SolvoriaApiSetting setting, SolvoriaRequestListener<String> listener) {
		//APIのURL設定
		String url = BASE_URL + "user/hasNewFollower/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// The parameter map is empty because this call sends no parameters, but a map is still
		// passed to the manager.
		Map<String, String> parameterMap = new HashMap<String, String>();
		manager.sendGetRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<String>() {
					@SuppressWarnings("unchecked")
					@Override
					public String convert(String responseStr) throws Exception {
						Map<String,Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr) ;
						// The flag is returned as a String, not a Boolean. Its exact form is
						// whatever adjustObjectType produces.
						return ClassUtil.adjustObjectType(jsonMap.get("hasNewFollower"), String.class);
					}
				}, this.headerListener);
		return apiTask;
	}

	/**
	 * 新着リプライ(アメ)数取得
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask getNewReplyCount(SolvoriaApiSetting setting, SolvoriaRequestListener<String> listener) {
		//APIのURL設定
		String url = BASE_URL + "user/getNewReplyCount/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// Empty parameter map, as in hasNewFollower.
		Map<String, String> parameterMap = new HashMap<String, String>();
		manager.sendGetRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<String>() {
					@SuppressWarnings("unchecked")
					@Override
					public String convert(String responseStr) throws Exception {
						Map<String,Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr) ;
						// The count is returned as a String, so callers must parse it themselves
						// if they need a number.
						return ClassUtil.adjustObjectType(jsonMap.get("newReplyCount"), String.class);
					}
				}, this.headerListener);
		return apiTask;
	}

	/**
	 * タレントのエントリー一覧
	 * @param category カテゴリ
	 * @param limit 取得件数
	 * @param lastEntryId 次の取得の基準となりうるエントリーID
	 * @param setting API設定
	 * @param listener レスポンスリスナー
	 * @return タスク
	 */
	public SolvoriaApiTask getTalentEntryList(String category, String limit, String lastEntryId, SolvoriaApiSetting setting, SolvoriaRequestListener<GetTalentEntryListResult> listener) {
		//APIのURL設定
		String url = BASE_URL + "talent/getEntryList/json";

		//タスク作成
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// The path is talent/getEntryList, not user/getEntryList, though the response is parsed
		// the same way.
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("category", category);
		parameterMap.put("limit", limit);
		parameterMap.put("lastEntryId", lastEntryId);
		// Sent through the WithoutAuthority variant, with lastEntryId paging.
		manager.sendGetRequestWithoutAuthority(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<GetTalentEntryListResult>() {
					@SuppressWarnings("unchecked")
					@Override
					public GetTalentEntryListResult convert(String responseStr) throws Exception {
						Map<String,Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr) ;
						GetTalentEntryListResult result = new GetTalentEntryListResult();
						result.setTotalCount(ClassUtil.adjustObjectType(jsonMap.get("totalCount"), Integer.class));
						result.setEntryList(ClassUtil.convertMapListToFlatList((List)jsonMap.get("entryList"),EntryDto.class));
						return result ;
					}
				}, this.headerListener);
		return apiTask;
	}
}
