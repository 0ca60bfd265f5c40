/*
 * Downloads, uploads and deletes the picture attached to a graph object through its picture
 * sub-path. Downloads come back as Bitmap executors, optionally sized and cropped. Uploads either
 * send a local file as multipart or point at an existing photo by id, and both parse a GraphObject
 * reply; delete reports a Boolean. The nested Me class repeats each call with the fixed id "me".
 */
package com.solvoria.android.sdk.graph;

import com.solvoria.android.sdk.common.Constants;
import com.solvoria.android.sdk.common.dto.GraphObject;
import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.common.http.HttpRequester;

import java.io.File;

public class PictureApi {

	private final Graph mGraph;

	/* package */ PictureApi(Graph graph) {
		mGraph = graph;
	}

	public BitmapApiExecutor get(String objectId) {

		final String url = Constants.API_SERVER_URL + "graph/" + objectId + "/picture";
		return BitmapApiExecutor.get(mGraph.authorizedRequest(url));
	}

	public BitmapApiExecutor get(String objectId, int size) {

		final String url = Constants.API_SERVER_URL + "graph/" + objectId + "/picture";
		// The single size goes with option=crop, so get(id, 100) sends size=100 and option=crop.
		final HttpRequester.Builder builder = mGraph.authorizedRequest(url).parameter("size", String.valueOf(size)).parameter("option", "crop");
		return BitmapApiExecutor.get(builder);
	}

	public BitmapApiExecutor get(String objectId, int width, int height) {

		final String url = Constants.API_SERVER_URL + "graph/" + objectId + "/picture";
		// Width and height are sent separately, again with option=crop, so get(id, 200, 100) sends
		// width=200, height=100 and option=crop.
		final HttpRequester.Builder builder = mGraph.authorizedRequest(url).parameter("width", String.valueOf(width)).parameter("height", String.valueOf(height)).parameter("option", "crop");
		return BitmapApiExecutor.get(builder);
	}

	public ApiExecutor<GraphObject> post(String objectId, String bitmapPath, String name) {

		final String url = Constants.API_SERVER_URL + "graph/" + objectId + "/picture";
		final HttpRequester.Builder builder = mGraph.authorizedRequest(url).parameter("name", name).parameter("file", new File(bitmapPath));

		return ApiExecutor.multipartpost(GraphObject.class, builder, mGraph.getJsonParser());
	}

	public ApiExecutor<GraphObject> post(String objectId, String photoId) {

		// The photo id travels in the URL's query string, and the builder gets no parameters of
		// its own, only the authorization headers.
		final String url = Constants.API_SERVER_URL + "graph/" + objectId + "/picture?photoId=" + photoId;
		final HttpRequester.Builder builder = mGraph.authorizedRequest(url);

		return ApiExecutor.post(GraphObject.class, builder, mGraph.getJsonParser());
	}

	public BooleanApiExecutor delete(String objectId) {

		final String url = Constants.API_SERVER_URL + "graph/" + objectId + "/picture";
		return BooleanApiExecutor.delete(mGraph.authorizedRequest(url));
	}

	public Me me() {

		return new Me(this);
	}

	public static class Me {

		private final PictureApi pictureApi;
		/**
		 * The literal "me" stands in for the object id, so every Me call targets graph/me/picture.
		 */
		private static final String ME = "me";

		Me(PictureApi pictureApi) {
			this.pictureApi = pictureApi;
		}

		public BitmapApiExecutor get() {

			return this.pictureApi.get(ME);
		}

		public BitmapApiExecutor get(int size) {

			return this.pictureApi.get(ME, size);
		}

		public BitmapApiExecutor get(int width, int height) {

			return this.pictureApi.get(ME, width, height);
		}

		public ApiExecutor<GraphObject> post(String bitmapPath, String name) {

			return this.pictureApi.post(ME, bitmapPath, name);
		}

		public ApiExecutor<GraphObject> post(String photoId) {

			return this.pictureApi.post(ME, photoId);
		}

		public BooleanApiExecutor delete() {

			return this.pictureApi.delete(ME);
		}
	}
}
