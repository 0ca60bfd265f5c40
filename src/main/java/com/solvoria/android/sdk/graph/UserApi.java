/*
 * Builds request executors for the user endpoints of the graph API. Each method makes a URL from
 * Constants.API_SERVER_URL, then "graph/", the user id and an endpoint suffix. It takes an
 * authorized request builder for that URL from mGraph and may add parameters to it. It then
 * returns the executor that ApiExecutor or PagingExecutor builds from that builder and mGraph's
 * JSON parser. Me forwards every call with the literal user id "me". Category stores a user id and
 * an optional second user, and later picks the plain or the mutual applications endpoint with a
 * fixed category parameter.
 */
package com.solvoria.android.sdk.graph;

import com.solvoria.android.sdk.common.Constants;
import com.solvoria.android.sdk.common.dto.GraphObject;
import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.common.http.HttpRequester;
import com.solvoria.android.sdk.graph.dto.Album;
import com.solvoria.android.sdk.graph.dto.Albums;
import com.solvoria.android.sdk.graph.dto.Applications;
import com.solvoria.android.sdk.graph.dto.Connections;
import com.solvoria.android.sdk.graph.dto.Groups;
import com.solvoria.android.sdk.graph.dto.Photos;
import com.solvoria.android.sdk.graph.dto.Statuses;
import com.solvoria.android.sdk.graph.dto.User;
import com.solvoria.android.sdk.graph.dto.Users;

import java.io.File;
import java.util.Map;

/**
 * ユーザ情報を取得するためのクラスです。
 * インスタンス化する必要はありません。
 *
 */
public class UserApi {

    /**
     * Source of authorized request builders and of the JSON parser. Every endpoint method reads
     * it, and it never changes after construction.
     */
    private final Graph mGraph;

    /**
     * Package-private, so only code in this package can create a UserApi.
     */
    UserApi(Graph graph) {
        mGraph = graph;
    }

    /**
     * ユーザー自身のプロフィールが取得できるAPIをセットしたExecutorを返します。
     * @return
     */
    public ApiExecutor<User> getMe() {
    	Class<User> clazz = User.class;
    	// Gives the same URL as get("me"), which is also what Me.get() builds.
    	String url = Constants.API_SERVER_URL + "graph/me";
    	return ApiExecutor.get(clazz, mGraph.authorizedRequest(url), mGraph.getJsonParser());
    }

    /**
     * 指定ユーザーのプロフィールが取得できるAPIをセットしたExecutorを返します。
     * @param userId
     * @return
     */
    public ApiExecutor<User> get(String userId) {
    	Class<User> clazz = User.class;
		// The id is joined into the path as given, with no encoding. A value that contains "/" or
		// "?" changes the path, and a null id becomes the text "null".
		String url = Constants.API_SERVER_URL + "graph/" + userId;
		return ApiExecutor.get(clazz, mGraph.authorizedRequest(url), mGraph.getJsonParser());
    }

    /**
     * ユーザーIDに対するコネクションIDリストを返します。
     * @param userId
     * @return
     */
    public PagingExecutor<Connections> getConnections(String userId) {
    	Class<Connections> clazz = Connections.class;
    	String url = Constants.API_SERVER_URL + "graph/" + userId + "/connections";
    	// The list endpoints here mostly return a PagingExecutor. getStatus and getBlockList
    	// return a single ApiExecutor instead.
    	return PagingExecutor.get(clazz, mGraph.authorizedRequest(url), mGraph.getJsonParser());
    }

    /**
     * ユーザーIDに対するコネクションID指定検索リストを返します。
     * @param userId
     * @param searchUserId
     * @return
     */
    public PagingExecutor<Connections> getConnections(String userId, String searchUserId) {
    	Class<Connections> clazz = Connections.class;
    	// The searched user is one more path segment. For example, "me" and "42" give
    	// ...graph/me/connections/42.
    	String url = Constants.API_SERVER_URL + "graph/" + userId + "/connections/" + searchUserId;
    	return PagingExecutor.get(clazz, mGraph.authorizedRequest(url), mGraph.getJsonParser());
    }

    /**
     * ユーザーIDに対する外部アプリ登録済み友達のリストを返します。
     * @param userId
     * @param appId
     * @return
     */
    public PagingExecutor<Users> getFriends(String userId, String appId) {
    	Class<Users> clazz = Users.class;
    	String url = Constants.API_SERVER_URL + "graph/" + userId + "/friends";
    	// appId is sent as a request parameter named "appId", not as part of the path. The call is
    	// chained onto the builder that authorizedRequest returns.
    	return PagingExecutor.get(clazz, mGraph.authorizedRequest(url).parameter("appId", appId), mGraph.getJsonParser());
    }

    /**
     * ユーザーIDに対する外部アプリ登録済み指定検索友達のリストを返します。
     * @param userId
     * @param appId
     * @param targetUserId
     * @return
     */
    public PagingExecutor<Users> getFriends(String userId, String appId, String targetUserId) {
    	Class<Users> clazz = Users.class;
    	// targetUserId goes in the path, and appId is still sent as a parameter.
    	String url = Constants.API_SERVER_URL + "graph/" + userId + "/friends/" + targetUserId;
    	return PagingExecutor.get(clazz, mGraph.authorizedRequest(url).parameter("appId", appId), mGraph.getJsonParser());
    }

    /**
     *  ユーザーIDに対する外部アプリ登録済み、かつ自身と共通の友達リストを返します。
     * @param userId
     * @param appId
     * @param objectId
     * @return
     */
    public PagingExecutor<Users> getMutualFriends(String userId, String appId, String objectId) {
    	Class<Users> clazz = Users.class;
    	// objectId is the path segment after "mutualFriends", and appId is a parameter, as in
    	// getFriends.
    	String url = Constants.API_SERVER_URL + "graph/" + userId + "/mutualFriends/" + objectId;
    	return PagingExecutor.get(clazz, mGraph.authorizedRequest(url).parameter("appId", appId), mGraph.getJsonParser());
    }

    /**
     * ユーザーIDに対するユーザーが所属するコミュニティーリストを取得するAPIをセットしたExecutorを返します。
     * @param userId
     * @return
     */
    public PagingExecutor<Groups> getGroups(String userId) {
    	Class<Groups> clazz = Groups.class;
    	String url = Constants.API_SERVER_URL + "graph/" + userId + "/groups";
    	return PagingExecutor.get(clazz, mGraph.authorizedRequest(url), mGraph.getJsonParser());
    }

    /**
     * ユーザーIDに対するユーザーが所属する指定コミュニティーを取得するAPIをセットしたExecutorを返します。
     * @param userId
     * @param groupId
     * @return
     */
    public PagingExecutor<Groups> getGroups(String userId, String groupId) {
    	Class<Groups> clazz = Groups.class;
    	// The single-group form differs from getGroups(String) only by the extra groupId segment.
    	String url = Constants.API_SERVER_URL + "graph/" + userId + "/groups/" + groupId;
    	return PagingExecutor.get(clazz, mGraph.authorizedRequest(url), mGraph.getJsonParser());
    }

    /**
     * ユーザーIDに対して指定ユーザーと共通のコミュニティーを取得するAPIをセットしたExecutorを返します。
     * @param userId
     * @param searchuserId
     * @return
     */
    public PagingExecutor<Groups> getMutualGroups(String userId, String searchuserId) {
    	Class<Groups> clazz = Groups.class;
    	// The second user is the segment after "mutualGroups".
    	String url = Constants.API_SERVER_URL + "graph/" + userId + "/mutualGroups/" + searchuserId;
    	return PagingExecutor.get(clazz, mGraph.authorizedRequest(url), mGraph.getJsonParser());
    }

    /**
     * ユーザが所有するカテゴりのアプリケーションを取得するAPIをセットしたExecutorを返します。
     * @param userId
     * @param category
     * @return
     */
    PagingExecutor<Applications> getCategoryApplications(String userId, String category) {
    	// Package-private and reached through Category.game() and community(), which pass the
    	// fixed strings "game" or "community". The value becomes the "category" parameter on
    	// ".../applications".
    	Class<Applications> clazz = Applications.class;
    	String url = Constants.API_SERVER_URL + "graph/" + userId + "/applications";
    	return PagingExecutor.get(clazz, mGraph.authorizedRequest(url).parameter("category", category), mGraph.getJsonParser());
    }

    /**
     * 取得ユーザーと自身の共通アプリケーションのカテゴりリストを取得するAPIをセットしたExecutorを返します。
     * @param userId
     * @param category
     * @param searchUserId
     * @return
     */
    PagingExecutor<Applications> getCategoryMutualApplications(String userId, String category, String searchUserId) {
    	Class<Applications> clazz = Applications.class;
    	// This is the mutual counterpart of getCategoryApplications. searchUserId goes in the
    	// path, and the same category parameter is added.
    	String url = Constants.API_SERVER_URL + "graph/" + userId + "/mutualApplications/" + searchUserId;
    	return PagingExecutor.get(clazz, mGraph.authorizedRequest(url).parameter("category", category), mGraph.getJsonParser());
    }

    /**
     * ユーザが所有するアプリケーションを取得するAPIをセットしたCategoryオブジェクトを返します。
     * @param userId
     * @return
     */
    public Category getApplications(String userId) {
    	// A null target makes the Category choose the plain applications endpoint. No builder is
    	// created until game() or community() is called.
    	return new Category(this, userId, null);
    }

    /**
     * 取得ユーザーと自身の共通アプリケーションを取得するAPIをセットしたCategoryオブジェクトを返します。
     * @param userId
     * @param searchUserId
     * @return
     */
    public Category getMutualApplications(String userId, String searchUserId) {
    	// A non-null searchUserId makes the Category choose mutualApplications. A null one behaves
    	// exactly like getApplications(userId).
    	return new Category(this, userId, searchUserId);
    }

    /**
     * ユーザーIDに対するユーザーが所有する、アプリケーションのアプリIDリストを返します。
     * @param userId
     * @param appId
     * @return
     */
    public PagingExecutor<Applications> getApplications(String userId, String appId) {
    	Class<Applications> clazz = Applications.class;
    	// Unlike the Category route, appId here is a path segment, and no category parameter is
    	// sent.
    	String url = Constants.API_SERVER_URL + "graph/" + userId + "/applications/" + appId;
    	return PagingExecutor.get(clazz, mGraph.authorizedRequest(url), mGraph.getJsonParser());
    }

    /**
     * ユーザーのステータスが取得できるAPIをセットしたExecutorを返します。
     * @param userId
     * @return
     */
    public ApiExecutor<Statuses> getStatus(String userId) {
    	// Uses the same endpoint as the two-argument form, with null for the extra parameters.
    	return getStatus(userId, null);
    }

    /**
     * ユーザーのステータスが取得できるAPIをセットしたExecutorを返します。
     * @param userId
     * @param param
     * @return
     */
    public ApiExecutor<Statuses> getStatus(String userId, Map<String, String> param) {
    	Class<Statuses> clazz = Statuses.class;
    	String url = Constants.API_SERVER_URL + "graph/" + userId + "/status";
    	// The caller's map is passed whole to the builder's parameter(Map). The result comes back
    	// as one ApiExecutor, not a paging one.
    	return ApiExecutor.get(clazz, mGraph.authorizedRequest(url).parameter(param), mGraph.getJsonParser());
    }

    /**
     * IDに対するアルバム一覧を返します。
     * @param userId
     * @return
     */
    public PagingExecutor<Albums> getAlbums(String userId) {
    	Class<Albums> clazz = Albums.class;
    	String url = Constants.API_SERVER_URL + "graph/" + userId + "/albums";
    	// This is the same path that postAlbum posts to. Listing is a GET through PagingExecutor.
    	return PagingExecutor.get(clazz, mGraph.authorizedRequest(url), mGraph.getJsonParser());
    }

    /**
     * アルバムを新規に作成します。
     * @param userId
     * @param album
     * @return
     */
    public ApiExecutor<GraphObject> postAlbum(String userId, Album album) {
    	Class<GraphObject> clazz = GraphObject.class;
    	String url = Constants.API_SERVER_URL + "graph/" + userId + "/albums";

    	// Five public fields of album are copied into named parameters. A null album throws
    	// NullPointerException here, before any executor exists.
    	HttpRequester.Builder requestor = mGraph.authorizedRequest(url)
        		.parameter("albumType", album.albumType)
        		.parameter("description", album.description)
        		.parameter("name", album.name)
        		.parameter("privacy", album.privacy)
        		.parameter("type", album.type);

        // Sent through postJson, and the reply is parsed as a plain GraphObject, not as an Album.
        return ApiExecutor.postJson(clazz, requestor, mGraph.getJsonParser());
    }

    /**
     * ユーザが所有する写真のリストを取得するAPIをセットしたExecutorを返します。
     * @param userId
     * @return
     */
    public PagingExecutor<Photos> getPhotos(String userId) {
    	Class<Photos> clazz = Photos.class;
    	String url = Constants.API_SERVER_URL + "graph/" + userId + "/photos";
    	return PagingExecutor.get(clazz, mGraph.authorizedRequest(url), mGraph.getJsonParser());
    }

    /**
     * 写真をアップロードするAPIをセットしたExecutorを返します。
     * @param userId
     * @param path 画像ファイルパス
     * @param name 画像ファイル名
     * @return
     */
    public ApiExecutor<GraphObject> postPhotos(String userId, String path, String name) {
    	Class<GraphObject> clazz = GraphObject.class;
		String url = Constants.API_SERVER_URL + "graph/" + userId + "/photos";
		// Nothing here checks that the path exists or can be read.
		File file = new File(path);
		HttpRequester.Builder requestor = mGraph.authorizedRequest(url)
	    		.parameter("name", name)
	    		.parameter("file", file);

	    // Uses multipartpost because the "file" parameter carries a File rather than text.
	    return ApiExecutor.multipartpost(clazz, requestor, mGraph.getJsonParser());
    }

    /**
     * ユーザがブロックしている接続しているユーザリストを取得するAPIをセットしたExecutorを返します。
     * @param userId
     * @return
     */
    public ApiExecutor<Users> getBlockList(String userId) {
    	Class<Users> clazz = Users.class;
    	// The block list comes back as a single ApiExecutor, not through PagingExecutor like the
    	// friends lists.
    	String url = Constants.API_SERVER_URL + "graph/" + userId + "/blockList";
    	return ApiExecutor.get(clazz, mGraph.authorizedRequest(url), mGraph.getJsonParser());
    }

    /**
	  * 指定ユーザがブロックしている接続しているユーザリストを取得するAPIをセットしたExecutorを返します。
	  * @param userId
	  * @param blockUserId
	  * @return
	  */
	public ApiExecutor<Users> getBlockList(String userId, String blockUserId) {
		Class<Users> clazz = Users.class;
    	// blockUserId is the segment after "blockList".
    	String url = Constants.API_SERVER_URL + "graph/" + userId + "/blockList/" + blockUserId;
    	return ApiExecutor.get(clazz, mGraph.authorizedRequest(url), mGraph.getJsonParser());
	  }

    /**
     * 現在のユーザを示すMeオブジェクトを返します。
     * @return
     */
    public Me me() {
        // Returns a new Me on each call. It holds only a reference to this UserApi.
        return new Me(this);
    }

    /**
     * 現在のユーザをあらわすクラスです。
     *
     */
    public static class Me {

        private final UserApi userApi;

        /**
         * This value takes the place of the user id in every call below, so the paths start with
         * "graph/me".
         */
        private static final String ME = "me";

        Me(UserApi userApi) {
            this.userApi = userApi;
        }

        public ApiExecutor<User> get() {
        	return userApi.get(ME);
        }

        public PagingExecutor<Connections> getConnections() {
        	return userApi.getConnections(ME);
        }

        public PagingExecutor<Connections> getConnections(String searchUserId) {
        	return userApi.getConnections(ME, searchUserId);
        }

        /**
         * For example, getFriends("a1") calls userApi.getFriends("me", "a1"), which builds
         * ...graph/me/friends with appId=a1.
         */
        public PagingExecutor<Users> getFriends(String appId) {
        	return userApi.getFriends(ME, appId);
        }

        public PagingExecutor<Users> getFriends(String appId, String targetUserId) {
        	return userApi.getFriends(ME, appId, targetUserId);
        }

        public PagingExecutor<Users> getMutualFriends(String appId, String objectId) {
        	return userApi.getMutualFriends(ME, appId, objectId);
        }

        public PagingExecutor<Groups> getGroups() {
        	return userApi.getGroups(ME);
        }

        public PagingExecutor<Groups> getGroups(String groupId) {
        	return userApi.getGroups(ME, groupId);
        }

        public PagingExecutor<Groups> getMutualGroups(String searchuserId) {
        	return userApi.getMutualGroups(ME, searchuserId);
        }

        /**
         * Returns a Category for "me" with no target, so game() and community() use the plain
         * applications endpoint.
         */
        public Category getApplications() {
            return userApi.getApplications(ME);
        }

        public Category getMutualApplications(String searchUserId) {
            return userApi.getMutualApplications(ME, searchUserId);
        }

        public PagingExecutor<Applications> getApplications(String appId) {
            return userApi.getApplications(ME, appId);
        }

        public ApiExecutor<Statuses> getStatus() {
        	return userApi.getStatus(ME);
        }

        public ApiExecutor<Statuses> getStatus(Map<String, String> param) {
        	return userApi.getStatus(ME, param);
        }

    	public PagingExecutor<Albums> getAlbums() {
    		return userApi.getAlbums(ME);
    	}

    	/**
    	 * The album is passed on unchanged, so a null album fails in UserApi.postAlbum.
    	 */
    	public ApiExecutor<GraphObject> postAlbum(Album album) {
    		return userApi.postAlbum(ME, album);
    	}

    	public PagingExecutor<Photos> getPhotos() {
    		return userApi.getPhotos(ME);
    	}

    	/**
    	 * path is a local file path and name is the value sent as the "name" parameter.
    	 */
    	public ApiExecutor<GraphObject> postPhotos(String path, String name) {
    		return userApi.postPhotos(ME, path, name);
    	}

    	public ApiExecutor<Users> getBlockList() {
    		return userApi.getBlockList(ME);
    	}

    	public ApiExecutor<Users> getBlockList(String blockUserId) {
    		return userApi.getBlockList(ME, blockUserId);
    	}
    }

    /**
     * ユーザーに関わるカテゴリーを示すクラスです。
     *
     */
    public static class Category {

        /**
         * Owning UserApi, which the category methods call into.
         */
        private final UserApi userApi;
        /**
         * User whose applications are queried. It is only set in the constructor.
         */
        private String userId;
        /**
         * A null value selects ".../applications", and a non-null value selects
         * ".../mutualApplications/{targetUserId}".
         */
        private String targetUserId;

        Category(UserApi userApi, String userId, String targetUserId) {
            this.userApi = userApi;
            this.userId = userId;
            this.targetUserId = targetUserId;
        }

        public PagingExecutor<Applications> game() {
        	// For example, userId "me" and targetUserId "42" give
        	// ...graph/me/mutualApplications/42 with category=game.
        	return targetUserId == null ? userApi.getCategoryApplications(userId, "game") : userApi.getCategoryMutualApplications(userId, "game", targetUserId);
        }

        public PagingExecutor<Applications> community() {
        	// Makes the same choice as game(), with category=community.
        	return targetUserId == null ? userApi.getCategoryApplications(userId, "community") : userApi.getCategoryMutualApplications(userId, "community", targetUserId);
        }
    }
}
