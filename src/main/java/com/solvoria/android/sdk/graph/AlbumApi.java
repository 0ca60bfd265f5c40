/*
 * Builds authorized requests for album resources under the graph path of the API server and wraps
 * each one in an executor that the caller runs later, either blocking or with a callback. Each
 * method puts the album id into the URL and gets its headers and JSON parser from the shared
 * Graph. Each method also picks a reply type: a parsed Album, a Boolean, a pageable Photos list,
 * or a GraphObject for uploads. Nothing is sent until the returned executor is run.
 */
package com.solvoria.android.sdk.graph;

import com.solvoria.android.sdk.common.Constants;
import com.solvoria.android.sdk.common.dto.GraphObject;
import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.common.http.HttpRequester;
import com.solvoria.android.sdk.graph.dto.Album;
import com.solvoria.android.sdk.graph.dto.Photos;

import java.io.File;

public class AlbumApi {

	private final Graph mGraph;

	/* package */ AlbumApi(Graph graph) {
		mGraph = graph;
	}

	public ApiExecutor<Album> get(String albumId) {

		final String url = Constants.API_SERVER_URL + "graph/" + albumId;
		return ApiExecutor.get(Album.class, mGraph.authorizedRequest(url), mGraph.getJsonParser());
	}

	public BooleanApiExecutor post(Album album) {

		final String url = Constants.API_SERVER_URL + "graph/" + album.id;
		// The album's own id selects the path, and its editable fields become parameters that
		// postJson sends as a JSON body.
		final HttpRequester.Builder builder = mGraph.authorizedRequest(url)
				.parameter("albumType", album.albumType)
				.parameter("description", album.description)
				.parameter("name", album.name)
				.parameter("privacy", album.privacy)
				.parameter("type", album.type);

		return BooleanApiExecutor.postJson(builder);
	}

	public BooleanApiExecutor delete(String albumId) {

		final String url = Constants.API_SERVER_URL + "graph/" + albumId;

		return BooleanApiExecutor.delete(mGraph.authorizedRequest(url));
	}

	public PagingExecutor<Photos> getPhotos(String albumId) {

		final String url = Constants.API_SERVER_URL + "graph/" + albumId + "/photos";
		return PagingExecutor.get(Photos.class, mGraph.authorizedRequest(url), mGraph.getJsonParser());
	}

	public ApiExecutor<GraphObject> postPhotos(String albumId, String photoPath, String message, String link) {

		final String url = Constants.API_SERVER_URL + "graph/" + albumId + "/photos";
		// The photo goes as a multipart file part next to message and link; here the path is only
		// wrapped in a File, not read.
		final HttpRequester.Builder builder = mGraph.authorizedRequest(url)
				.parameter("message", message)
				.parameter("link", link)
				.parameter("file", new File(photoPath));

		return ApiExecutor.multipartpost(GraphObject.class, builder, mGraph.getJsonParser());
	}
}
