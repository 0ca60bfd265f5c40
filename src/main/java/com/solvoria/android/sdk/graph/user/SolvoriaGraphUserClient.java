/*
 * Builds requests for one user's graph resources and returns a task handle for each. Every public
 * method forms a URL from SolvoriaConst.API_SERVER_URL, "graph/" and the userId, collects any
 * non-null query values into a map, and hands the request to the shared SolvoriaManager with a
 * converter. Most converters decode the response body with JSONIC into a map and let
 * ClassUtil.adjustObjectType turn it into the DTO the listener expects; the two post converters
 * read only the "id" entry. The manager given to the constructor is the only state. Each call
 * builds its own task, URL and map, so calls do not affect each other.
 */
package com.solvoria.android.sdk.graph.user;

import android.net.Uri;

import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaApiTask;
import com.solvoria.android.sdk.common.core.SolvoriaConst;
import com.solvoria.android.sdk.common.core.SolvoriaManager;
import com.solvoria.android.sdk.common.core.SolvoriaReponseConverter;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.util.ClassUtil;
import com.solvoria.android.sdk.graph.dto.Album;
import com.solvoria.android.sdk.graph.dto.Albums;
import com.solvoria.android.sdk.graph.dto.Applications;
import com.solvoria.android.sdk.graph.dto.BlockedUsers;
import com.solvoria.android.sdk.graph.dto.Connections;
import com.solvoria.android.sdk.graph.dto.Groups;
import com.solvoria.android.sdk.graph.dto.Photos;
import com.solvoria.android.sdk.graph.dto.Statuses;
import com.solvoria.android.sdk.graph.dto.User;
import com.solvoria.android.sdk.graph.dto.Users;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;

/**
 * User用サービスクライアント
 */
public class SolvoriaGraphUserClient {

	/** マネージャクラスのインスタンス */
	private SolvoriaManager manager = null;

	/** コンストラクタ */
	public SolvoriaGraphUserClient(SolvoriaManager manager) {
		// Every request method calls through this field, so a null manager makes the first request
		// call throw NullPointerException.
		this.manager = manager;
	}

	/**
	 * ユーザ情報を取得する.
	 * @param userId
	 * @param setting
	 * @param listener パラメータ取得後の処理の定義
	 */
	public SolvoriaApiTask getUser(String userId, SolvoriaApiSetting setting, SolvoriaRequestListener<User> listener) {

		// userId is concatenated as is, with no encoding, so a null userId yields the text "null"
		// in the path.
		String url = SolvoriaConst.API_SERVER_URL + "graph/" + userId;
		// The same task object is given to the manager and returned to the caller, which links the
		// caller's handle to this request.
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// 引数をパラメータとしてセット
		Map<String, String> parameterMap = new HashMap<String, String>();

		// リクエスト実行
		this.manager.sendGetRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<User>() {
					// Receives the raw response text. The cast assumes a JSON object at the top
					// level; a top-level array decodes to a list, the cast throws
					// ClassCastException, and the exception leaves convert through its throws
					// clause.
					@Override
					public User convert(String responseStr) throws Exception {
						// 表示用の正形をするための変換を行う
						Map<String, Object> jsonMap = (Map<String, Object>)JSON.decode(responseStr);
						// Maps the decoded key-value pairs onto a User instance, so the listener
						// receives the DTO and not the raw map.
						return ClassUtil.adjustObjectType(jsonMap, User.class);
					}
				});

		// Returned once sendGetRequest returns; the listener, not this return value, carries the
		// converted result.
		return apiTask;
	}

	/**
	 * friendやfollower等のつながりを取得する.
	 * @param userId
	 * @param limit
	 * @param offset
	 * @param setting
	 * @param listener パラメータ取得後の処理の定義
	 */
	public SolvoriaApiTask getConnections(String userId, Integer limit, Integer offset, SolvoriaApiSetting setting, SolvoriaRequestListener<Connections> listener) {

		// For userId "u1" this gives API_SERVER_URL + "graph/u1/connections".
		String url = SolvoriaConst.API_SERVER_URL + "graph/" + userId + "/connections";
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// 引数をパラメータとしてセット
		Map<String, String> parameterMap = new HashMap<String, String>();
		// A null limit leaves the key out of the map altogether; a value such as 20 is sent as the
		// text "20".
		if (limit != null) {
			parameterMap.put("limit", String.valueOf(limit));
		}
		// Same rule as limit: with limit 20 and offset 40 the map holds {"limit"="20",
		// "offset"="40"}, and with both null it stays empty.
		if (offset != null) {
			parameterMap.put("offset", String.valueOf(offset));
		}

		// リクエスト実行
		this.manager.sendGetRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<Connections>() {
					// Same decoding path as getUser, but adjustObjectType targets Connections,
					// which holds the connection list and paging data.
					@Override
					public Connections convert(String responseStr) throws Exception {
						// 表示用の正形をするための変換を行う
						Map<String, Object> jsonMap = (Map<String, Object>)JSON.decode(responseStr);
						// The JSON object's keys are matched onto the data and paging fields of
						// Connections.
						return ClassUtil.adjustObjectType(jsonMap, Connections.class);
					}
				});

		return apiTask;
	}

	/**
	 * friendやfollower等のつながりを取得する.
	 * @param userId
	 * @param targetUserId
	 * @param limit
	 * @param offset
	 * @param setting
	 * @param listener パラメータ取得後の処理の定義
	 */
	public SolvoriaApiTask getConnections(String userId, String targetUserId, Integer limit, Integer offset, SolvoriaApiSetting setting, SolvoriaRequestListener<Connections> listener) {

		// The target id becomes an extra path segment: "u1" and "u2" give
		// "graph/u1/connections/u2".
		String url = SolvoriaConst.API_SERVER_URL + "graph/" + userId + "/connections/" + targetUserId;
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// 引数をパラメータとしてセット
		Map<String, String> parameterMap = new HashMap<String, String>();
		// Optional paging values follow the same omit-when-null rule as the other list calls.
		if (limit != null) {
			parameterMap.put("limit", String.valueOf(limit));
		}
		if (offset != null) {
			parameterMap.put("offset", String.valueOf(offset));
		}

		// リクエスト実行
		this.manager.sendGetRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<Connections>() {
					// The response for one target is still converted to the list type Connections,
					// not to a single Connection.
					@Override
					public Connections convert(String responseStr) throws Exception {
						// 表示用の正形をするための変換を行う
						Map<String, Object> jsonMap = (Map<String, Object>)JSON.decode(responseStr);
						return ClassUtil.adjustObjectType(jsonMap, Connections.class);
					}
				});

		return apiTask;
	}

	/**
	 * 友達一覧を取得する.
	 * @param userId
	 * @param appId
	 * @param limit
	 * @param offset
	 * @param setting
	 * @param listener パラメータ取得後の処理の定義
	 */
	public SolvoriaApiTask getFriends(String userId, String appId, Integer limit, Integer offset, SolvoriaApiSetting setting, SolvoriaRequestListener<Users> listener) {

		// Friends are read from the "/friends" segment under the user.
		String url = SolvoriaConst.API_SERVER_URL + "graph/" + userId + "/friends";
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// 引数をパラメータとしてセット
		Map<String, String> parameterMap = new HashMap<String, String>();
		// Unlike limit and offset, appId is put without a null check, so a null appId is stored in
		// the map as a null value.
		parameterMap.put("appId", appId);
		if (limit != null) {
			parameterMap.put("limit", String.valueOf(limit));
		}
		if (offset != null) {
			parameterMap.put("offset", String.valueOf(offset));
		}

		// リクエスト実行
		this.manager.sendGetRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<Users>() {
					// Decoded into Users, the same list type used by getMutualFriends.
					@Override
					public Users convert(String responseStr) throws Exception {
						// 表示用の正形をするための変換を行う
						Map<String, Object> jsonMap = (Map<String, Object>)JSON.decode(responseStr);
						return ClassUtil.adjustObjectType(jsonMap, Users.class);
					}
				});

		return apiTask;
	}

	/**
	 * 特定の友達の存在チェック。存在する場合はドキュメントが返る
	 * @param userId
	 * @param targetUserId
	 * @param appId
	 * @param setting
	 * @param listener パラメータ取得後の処理の定義
	 */
	public SolvoriaApiTask getFriends(String userId, String targetUserId, String appId,
			SolvoriaApiSetting setting, SolvoriaRequestListener<Users> listener) {

		// The target user id is appended as a path segment, while appId stays a query parameter.
		String url = SolvoriaConst.API_SERVER_URL + "graph/" + userId + "/friends/" + targetUserId;
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// 引数をパラメータとしてセット
		Map<String, String> parameterMap = new HashMap<String, String>();
		// Also put unconditionally, so the map always holds an "appId" key, even when its value is
		// null.
		parameterMap.put("appId", appId);

		// リクエスト実行
		this.manager.sendGetRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<Users>() {
					// The single-friend check is decoded into the list type Users, like the friend
					// list.
					@Override
					public Users convert(String responseStr) throws Exception {
						// 表示用の正形をするための変換を行う
						Map<String, Object> jsonMap = (Map<String, Object>)JSON.decode(responseStr);
						return ClassUtil.adjustObjectType(jsonMap, Users.class);
					}
				});

		return apiTask;
	}

	/**
	 * グループ一覧を取得する.
	 * @param userId
	 * @param limit
	 * @param offset
	 * @param setting
	 * @param listener パラメータ取得後の処理の定義
	 */
	public SolvoriaApiTask getGroups(String userId, Integer limit, Integer offset, SolvoriaApiSetting setting, SolvoriaRequestListener<Groups> listener) {

		// Groups are read from the "/groups" segment; no filter other than paging is sent.
		String url = SolvoriaConst.API_SERVER_URL + "graph/" + userId + "/groups";
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// 引数をパラメータとしてセット
		Map<String, String> parameterMap = new HashMap<String, String>();
		// Paging values are added only when present, as in the other list requests.
		if (limit != null) {
			parameterMap.put("limit", String.valueOf(limit));
		}
		if (offset != null) {
			parameterMap.put("offset", String.valueOf(offset));
		}

		// リクエスト実行
		this.manager.sendGetRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<Groups>() {
					// Converted to Groups, the same type that getMutualGroups produces.
					@Override
					public Groups convert(String responseStr) throws Exception {
						// 表示用の正形をするための変換を行う
						Map<String, Object> jsonMap = (Map<String, Object>)JSON.decode(responseStr);
						return ClassUtil.adjustObjectType(jsonMap, Groups.class);
					}
				});

		return apiTask;
	}

	/**
	 * ユーザが参加しているグループのデータを取得する。
	 * @param userId
	 * @param groupId
	 * @param limit
	 * @param offset
	 * @param setting
	 * @param listener パラメータ取得後の処理の定義
	 */
	public SolvoriaApiTask getGroups(String userId, String groupId, Integer limit, Integer offset,
			SolvoriaApiSetting setting, SolvoriaRequestListener<Groups> listener) {

		// groupId goes into the path, e.g. "graph/u1/groups/g1", and paging still applies.
		String url = SolvoriaConst.API_SERVER_URL + "graph/" + userId + "/groups/" + groupId;
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// 引数をパラメータとしてセット
		Map<String, String> parameterMap = new HashMap<String, String>();
		if (limit != null) {
			parameterMap.put("limit", String.valueOf(limit));
		}
		if (offset != null) {
			parameterMap.put("offset", String.valueOf(offset));
		}

		// リクエスト実行
		this.manager.sendGetRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<Groups>() {
					// The response for one group is converted to the list type Groups.
					@Override
					public Groups convert(String responseStr) throws Exception {
						// 表示用の正形をするための変換を行う
						Map<String, Object> jsonMap = (Map<String, Object>)JSON.decode(responseStr);
						return ClassUtil.adjustObjectType(jsonMap, Groups.class);
					}
				});

		return apiTask;
	}


	/**
	 * ユーザが使用したアプリケーション一覧を取得する。
	 * @param userId
	 * @param category
	 * @param limit
	 * @param offset
	 * @param setting
	 * @param listener パラメータ取得後の処理の定義
	 */
	public SolvoriaApiTask getApplications(String userId, UserEnum.Category category, Integer limit, Integer offset,
			SolvoriaApiSetting setting, SolvoriaRequestListener<Applications> listener) {

		// The category filter, limit and offset are all optional query values for this path.
		String url = SolvoriaConst.API_SERVER_URL + "graph/" + userId + "/applications";
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// 引数をパラメータとしてセット
		Map<String, String> parameterMap = new HashMap<String, String>();
		// The enum's getValue() supplies the text sent; a null category sends no "category" key.
		if (category != null) {
			parameterMap.put("category", category.getValue());
		}
		if (limit != null) {
			parameterMap.put("limit", String.valueOf(limit));
		}
		if (offset != null) {
			parameterMap.put("offset", String.valueOf(offset));
		}

		// リクエスト実行
		this.manager.sendGetRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<Applications>() {
					// Decoded into Applications, whose data list holds ApplicationData entries
					// with id and name.
					@Override
					public Applications convert(String responseStr) throws Exception {
						// 表示用の正形をするための変換を行う
						Map<String, Object> jsonMap = (Map<String, Object>)JSON.decode(responseStr);
						return ClassUtil.adjustObjectType(jsonMap, Applications.class);
					}
				});

		return apiTask;
	}

	/**
	 * ユーザが使用していたアプリケーションのデータを取得する
	 * @param userId
	 * @param appId
	 * @param limit
	 * @param offset
	 * @param setting
	 * @param listener パラメータ取得後の処理の定義
	 */
	public SolvoriaApiTask getApplications(String userId, String appId, Integer limit, Integer offset,
			SolvoriaApiSetting setting, SolvoriaRequestListener<Applications> listener) {

		// Here appId is a path segment, not the "appId" query parameter used by the friend calls.
		String url = SolvoriaConst.API_SERVER_URL + "graph/" + userId + "/applications/" + appId;
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// 引数をパラメータとしてセット
		Map<String, String> parameterMap = new HashMap<String, String>();
		// Paging applies even though one application is addressed in the path.
		if (limit != null) {
			parameterMap.put("limit", String.valueOf(limit));
		}
		if (offset != null) {
			parameterMap.put("offset", String.valueOf(offset));
		}

		// リクエスト実行
		this.manager.sendGetRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<Applications>() {
					// Converted to Applications like the unfiltered list.
					@Override
					public Applications convert(String responseStr) throws Exception {
						// 表示用の正形をするための変換を行う
						Map<String, Object> jsonMap = (Map<String, Object>)JSON.decode(responseStr);
						return ClassUtil.adjustObjectType(jsonMap, Applications.class);
					}
				});

		return apiTask;
	}

	/**
	 * 共通の友達一覧を取得する.
	 * @param userId
	 * @param objectId
	 * @param appId
	 * @param limit
	 * @param offset
	 * @param setting
	 * @param listener パラメータ取得後の処理の定義
	 */
	public SolvoriaApiTask getMutualFriends(String userId, String objectId, String appId, Integer limit, Integer offset,
			SolvoriaApiSetting setting, SolvoriaRequestListener<Users> listener) {

		// objectId is the path segment after "/mutualFriends/".
		String url = SolvoriaConst.API_SERVER_URL + "graph/" + userId + "/mutualFriends/" + objectId;
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// 引数をパラメータとしてセット
		Map<String, String> parameterMap = new HashMap<String, String>();
		// Put without a null check, as in getFriends.
		parameterMap.put("appId", appId);
		if (limit != null) {
			parameterMap.put("limit", String.valueOf(limit));
		}
		if (offset != null) {
			parameterMap.put("offset", String.valueOf(offset));
		}

		// リクエスト実行
		this.manager.sendGetRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<Users>() {
					// Mutual friends decode to Users, the type getFriends uses.
					@Override
					public Users convert(String responseStr) throws Exception {
						// 表示用の正形をするための変換を行う
						Map<String, Object> jsonMap = (Map<String, Object>)JSON.decode(responseStr);
						return ClassUtil.adjustObjectType(jsonMap, Users.class);
					}
				});

		return apiTask;
	}

	/**
	 * 共通のグループ一覧を取得する。
	 * @param userId
	 * @param targetUserId
	 * @param limit
	 * @param offset
	 * @param setting
	 * @param listener パラメータ取得後の処理の定義
	 */
	public SolvoriaApiTask getMutualGroups(String userId, String targetUserId, Integer limit, Integer offset,
			SolvoriaApiSetting setting, SolvoriaRequestListener<Groups> listener) {

		// The second user appears after "/mutualGroups/" in the path.
		String url = SolvoriaConst.API_SERVER_URL + "graph/" + userId + "/mutualGroups/" + targetUserId;
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// 引数をパラメータとしてセット
		Map<String, String> parameterMap = new HashMap<String, String>();
		if (limit != null) {
			parameterMap.put("limit", String.valueOf(limit));
		}
		if (offset != null) {
			parameterMap.put("offset", String.valueOf(offset));
		}

		// リクエスト実行
		this.manager.sendGetRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<Groups>() {
					// Converted to Groups.
					@Override
					public Groups convert(String responseStr) throws Exception {
						// 表示用の正形をするための変換を行う
						Map<String, Object> jsonMap = (Map<String, Object>)JSON.decode(responseStr);
						return ClassUtil.adjustObjectType(jsonMap, Groups.class);
					}
				});

		return apiTask;
	}

	/**
	 * 使用していたアプリケーションの共通項目一覧を取得する。
	 * @param userId
	 * @param targetUserId
	 * @param category
	 * @param limit
	 * @param offset
	 * @param setting
	 * @param listener パラメータ取得後の処理の定義
	 */
	public SolvoriaApiTask getMutualApplications(String userId, String targetUserId, UserEnum.Category category, Integer limit, Integer offset,
			SolvoriaApiSetting setting, SolvoriaRequestListener<Applications> listener) {

		// Combines a target user in the path with the optional category filter in the query.
		String url = SolvoriaConst.API_SERVER_URL + "graph/" + userId + "/mutualApplications/" + targetUserId;
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// 引数をパラメータとしてセット
		Map<String, String> parameterMap = new HashMap<String, String>();
		// Same enum-to-text step as getApplications; null means no "category" key.
		if (category != null) {
			parameterMap.put("category", category.getValue());
		}
		if (limit != null) {
			parameterMap.put("limit", String.valueOf(limit));
		}
		if (offset != null) {
			parameterMap.put("offset", String.valueOf(offset));
		}

		// リクエスト実行
		this.manager.sendGetRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<Applications>() {
					// Converted to Applications.
					@Override
					public Applications convert(String responseStr) throws Exception {
						// 表示用の正形をするための変換を行う
						Map<String, Object> jsonMap = (Map<String, Object>)JSON.decode(responseStr);
						return ClassUtil.adjustObjectType(jsonMap, Applications.class);
					}
				});

		return apiTask;
	}

	/**
	 * ユーザのオンライン／オフライン一覧情報を取得する
	 * @param userId
	 * @param setting
	 * @param listener パラメータ取得後の処理の定義
	 */
	public SolvoriaApiTask getStatus(String userId, SolvoriaApiSetting setting, SolvoriaRequestListener<Statuses> listener) {
		// Passes a null parameter map, so no map at all reaches the manager for this call.
		return this.getStatus(userId, null, setting, listener);
	}

	/**
	 * ユーザのオンライン／オフライン一覧情報を取得する
	 * @param userId
	 * @param parameterMap
	 * @param setting
	 * @param listener パラメータ取得後の処理の定義
	 */
	public SolvoriaApiTask getStatus(String userId, Map<String, String> parameterMap, SolvoriaApiSetting setting, SolvoriaRequestListener<Statuses> listener) {

		// Unlike the other methods, no map is built here: the caller's map, or null, is passed on
		// without copying.
		String url = SolvoriaConst.API_SERVER_URL + "graph/" + userId + "/status";
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// リクエスト実行
		this.manager.sendGetRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<Statuses>() {
					// Decoded into Statuses, whose data list holds the UserStatus flags.
					@Override
					public Statuses convert(String responseStr) throws Exception {
						// 表示用の正形をするための変換を行う
						Map<String, Object> jsonMap = (Map<String, Object>)JSON.decode(responseStr);
						return ClassUtil.adjustObjectType(jsonMap, Statuses.class);
					}
				});

		return apiTask;
	}

	/**
	 * albums
	 * @param userId
	 * @param type
	 * @param limit
	 * @param offset
	 * @param setting
	 * @param listener パラメータ取得後の処理の定義
	 */
	public SolvoriaApiTask getAlbums(String userId, UserEnum.Type type, Integer limit, Integer offset, SolvoriaApiSetting setting, SolvoriaRequestListener<Albums> listener) {

		// Shares its path with postAlbum; only the HTTP method differs.
		String url = SolvoriaConst.API_SERVER_URL + "graph/" + userId + "/albums";
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// 引数をパラメータとしてセット
		Map<String, String> parameterMap = new HashMap<String, String>();
		// The enum's getValue() supplies the "type" text; a null type leaves the key out.
		if (type != null) {
			parameterMap.put("type", type.getValue());
		}
		if (limit != null) {
			parameterMap.put("limit", String.valueOf(limit));
		}
		if (offset != null) {
			parameterMap.put("offset", String.valueOf(offset));
		}

		// リクエスト実行
		this.manager.sendGetRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<Albums>() {
					// Converted to Albums.
					@Override
					public Albums convert(String responseStr) throws Exception {
						// 表示用の正形をするための変換を行う
						Map<String, Object> jsonMap = (Map<String, Object>)JSON.decode(responseStr);
						return ClassUtil.adjustObjectType(jsonMap, Albums.class);
					}
				});

		return apiTask;
	}

	/**
	 * アルバムを作成して、AlbumIdを返す。
	 * @param userId
	 * @param album
	 * @param setting
	 * @param listener パラメータ取得後の処理の定義
	 */
	@SuppressWarnings("unchecked")
	public SolvoriaApiTask postAlbum(String userId, Album album, SolvoriaApiSetting setting, SolvoriaRequestListener<String> listener) {

		// Same path as getAlbums, but the request goes through sendPostRequest with the album
		// object as its content.
		String url = SolvoriaConst.API_SERVER_URL + "graph/" + userId + "/albums";
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// These field names go to sendPostRequest with the album as exceptions; they are id, time,
		// changes and via.
		String[] excepts = {"id", "time", "changes", "via"};

		// リクエスト実行
		this.manager.sendPostRequest(apiTask, setting, url, album, excepts, listener,
				new SolvoriaReponseConverter<String>() {
					@Override
					public String convert(String responseStr) throws Exception {
						// Only the top-level object is decoded; no DTO mapping happens for a post.
						Map<String, Object> jsonMap = (Map<String, Object>)JSON.decode(responseStr);
						// A missing "id" key gives null; an "id" that is not a string makes the
						// cast throw ClassCastException out of convert.
						return (String)jsonMap.get("id");
					}
				});

		return apiTask;
	}

	/**
	 * photos
	 * @param userId
	 * @param album
	 * @param limit
	 * @param offset
	 * @param setting
	 * @param listener パラメータ取得後の処理の定義
	 */
	public SolvoriaApiTask getPhotos(String userId, UserEnum.Album album, Integer limit, Integer offset, SolvoriaApiSetting setting, SolvoriaRequestListener<Photos> listener) {

		// A null enum stays null, so the string overload sends no "album" key.
		String albumValue = null;
		if (album != null) {
			albumValue = album.getValue();
		}
		// Delegates, so both overloads build the same request.
		return this.getPhotos(userId, albumValue, limit, offset, setting, listener);
	}

	/**
	 * photos
	 * @param userId
	 * @param album
	 * @param limit
	 * @param offset
	 * @param setting
	 * @param listener パラメータ取得後の処理の定義
	 */
	public SolvoriaApiTask getPhotos(String userId, String album, Integer limit, Integer offset, SolvoriaApiSetting setting, SolvoriaRequestListener<Photos> listener) {

		// Photos are read from "/photos" under the user.
		String url = SolvoriaConst.API_SERVER_URL + "graph/" + userId + "/photos";
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// 引数をパラメータとしてセット
		Map<String, String> parameterMap = new HashMap<String, String>();
		// For reads, the album goes into the query map; postPhoto puts it in the URL itself.
		if (album != null) {
			parameterMap.put("album", album);
		}
		if (limit != null) {
			parameterMap.put("limit", String.valueOf(limit));
		}
		if (offset != null) {
			parameterMap.put("offset", String.valueOf(offset));
		}

		// リクエスト実行
		this.manager.sendGetRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<Photos>() {
					// Converted to Photos.
					@Override
					public Photos convert(String responseStr) throws Exception {
						// 表示用の正形をするための変換を行う
						Map<String, Object> jsonMap = (Map<String, Object>)JSON.decode(responseStr);
						return ClassUtil.adjustObjectType(jsonMap, Photos.class);
					}
				});

		return apiTask;
	}

	/**
	 * 写真を投稿する。
	 * @param userId
	 * @param filePath
	 * @param name
	 * @param album
	 * @param setting
	 * @param listener パラメータ取得後の処理の定義
	 */
	public SolvoriaApiTask postPhoto(String userId, String filePath, String name, UserEnum.Album album, SolvoriaApiSetting setting, SolvoriaRequestListener<String> listener) {

		String albumValue = null;
		if (album != null) {
			albumValue = album.getValue();
		}
		// A null album becomes a null string, which the string overload leaves out of the URL.
		return this.postPhoto(userId, filePath, name, albumValue, setting, listener);
	}

	/**
	 * 写真を投稿する。
	 * @param userId
	 * @param filePath
	 * @param name
	 * @param album
	 * @param setting
	 * @param listener パラメータ取得後の処理の定義
	 */
	@SuppressWarnings("unchecked")
	public SolvoriaApiTask postPhoto(String userId, String filePath, String name, String album, SolvoriaApiSetting setting, SolvoriaRequestListener<String> listener) {

		// The album value travels URL-encoded in the query string, and is left out when null.
		String url = SolvoriaConst.API_SERVER_URL + "graph/" + userId + "/photos" + (album != null ? "?album=" + Uri.encode(album) : "");
		// The task is returned to the caller, as in the GET methods.
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		//パラメータ
		Map<String, String> parameterMap = new HashMap<String, String>();
		// name is put without a null check, so a null name is stored as a null value.
		parameterMap.put("name", name);
		// The file is given to the manager as a path string under this key, not as an open stream.
		parameterMap.put("MULTIPART_REQUEST_FILEPATH", filePath);

		// ファイルパラメータ
		Map<String, InputStream> fileParameterMap = new HashMap<String, InputStream>();

		// The stream map stays empty, so the file path entry is the only file data given; "file"
		// and the two nulls are passed as the remaining arguments.
		this.manager.sendMultipartRequestByInputStream(apiTask, setting, url, parameterMap, fileParameterMap, "file", null, null
				, listener, new SolvoriaReponseConverter<String>() {
					@Override
					public String convert(String responseStr) throws Exception {
						// Same id extraction as postAlbum: the response object is decoded and only
						// its "id" entry is read.
						Map<String, Object> jsonMap = (Map<String, Object>)JSON.decode(responseStr);
						// Returns null when the response has no "id" key.
						return (String)jsonMap.get("id");
					}
				});

		return apiTask;
	}

	/**
	 * ブロックリストを取得する
	 * @param userId
	 * @param setting
	 * @param listener パラメータ取得後の処理の定義
	 */
	public SolvoriaApiTask getBlockedUsers(String userId,
			SolvoriaApiSetting setting, SolvoriaRequestListener<BlockedUsers> listener) {

		// The whole block list comes from "/blockList" with no paging or other parameters.
		String url = SolvoriaConst.API_SERVER_URL + "graph/" + userId + "/blockList";
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// 引数をパラメータとしてセット
		Map<String, String> parameterMap = new HashMap<String, String>();

		// リクエスト実行
		this.manager.sendGetRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<BlockedUsers>() {
					// BlockedUsers extends Users, so the listener gets the Users structure under a
					// distinct type.
					@Override
					public BlockedUsers convert(String responseStr) throws Exception {
						// 表示用の正形をするための変換を行う
						Map<String, Object> jsonMap = (Map<String, Object>)JSON.decode(responseStr);
						return ClassUtil.adjustObjectType(jsonMap, BlockedUsers.class);
					}
				});

		return apiTask;
	}

	/**
	 * ブロックリスト内のユーザーの存在を確認する。存在した場合は該当ユーザーのデータが返る
	 * @param userId
	 * @param targetUserId
	 * @param setting
	 * @param listener パラメータ取得後の処理の定義
	 */
	public SolvoriaApiTask getBlockedUser(String userId, String targetUserId,
			SolvoriaApiSetting setting, SolvoriaRequestListener<User> listener) {

		// The target user is a path segment after "/blockList/".
		String url = SolvoriaConst.API_SERVER_URL + "graph/" + userId + "/blockList/" + targetUserId;
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// 引数をパラメータとしてセット
		Map<String, String> parameterMap = new HashMap<String, String>();

		// リクエスト実行
		this.manager.sendGetRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<User>() {
					// Unlike the friend check, this result is converted to a single User, not a
					// list.
					@Override
					public User convert(String responseStr) throws Exception {
						// 表示用の正形をするための変換を行う
						Map<String, Object> jsonMap = (Map<String, Object>)JSON.decode(responseStr);
						return ClassUtil.adjustObjectType(jsonMap, User.class);
					}
				});

		return apiTask;
	}
}
