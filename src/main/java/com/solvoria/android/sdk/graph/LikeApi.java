/*
 * Reads, adds and removes likes on a graph object through its likes sub-path; a read parses into
 * Users, while put and delete report the server's reply as a Boolean.
 */
package com.solvoria.android.sdk.graph;

import com.solvoria.android.sdk.common.Constants;
import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.graph.dto.Users;

public class LikeApi {

	private final Graph mGraph;

	/* package */ LikeApi(Graph graph) {
		mGraph = graph;
	}

	public ApiExecutor<Users> get(String objectId) {

		final String url = Constants.API_SERVER_URL + "graph/" + objectId + "/likes";
		return ApiExecutor.get(Users.class, mGraph.authorizedRequest(url), mGraph.getJsonParser());
	}

	/**
	 * Sends an empty form body; the like is identified only by the object id in the path.
	 */
	public BooleanApiExecutor put(String objectId) {

		final String url = Constants.API_SERVER_URL + "graph/" + objectId + "/likes";
		return BooleanApiExecutor.put(mGraph.authorizedRequest(url));
	}

	public BooleanApiExecutor delete(String photoId) {

		final String url = Constants.API_SERVER_URL + "graph/" + photoId + "/likes";
		// Uses the same likes path as get and put, sent here with DELETE.
		return BooleanApiExecutor.delete(mGraph.authorizedRequest(url));
	}
}
