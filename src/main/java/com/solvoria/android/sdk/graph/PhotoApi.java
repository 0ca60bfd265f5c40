/*
 * Fetches, updates and deletes single photos through the graph path, using headers from the shared
 * Graph. Reads return an ApiExecutor that parses a Photo, and writes return a BooleanApiExecutor.
 */
package com.solvoria.android.sdk.graph;

import com.solvoria.android.sdk.common.Constants;
import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.common.http.HttpRequester;
import com.solvoria.android.sdk.graph.dto.Photo;

public class PhotoApi {

	private final Graph mGraph;

	/* package */ PhotoApi(Graph graph) {
		mGraph = graph;
	}

	public ApiExecutor<Photo> get(String photoId) {

		final String url = Constants.API_SERVER_URL + "graph/" + photoId;
		return ApiExecutor.get(Photo.class, mGraph.authorizedRequest(url), mGraph.getJsonParser());
	}

	public BooleanApiExecutor post(Photo photo) {

		final String url = Constants.API_SERVER_URL + "graph/" + photo.id;
		// The photo's id selects the path, and only albumId, description, link and name are sent,
		// as a JSON body through postJson.
		final HttpRequester.Builder builder = mGraph.authorizedRequest(url)
				.parameter("albumId", photo.albumId)
				.parameter("description", photo.description)
				.parameter("link", photo.link)
				.parameter("name", photo.name);

		return BooleanApiExecutor.postJson(builder);
	}

	public BooleanApiExecutor delete(String photoId) {

		final String url = Constants.API_SERVER_URL + "graph/" + photoId;

		return BooleanApiExecutor.delete(mGraph.authorizedRequest(url));
	}
}
