/*
 * Redirect handler that keeps the default location resolution and appends each resolved target as
 * a string to a list the caller supplies. The list is the caller's own object, assigned without a
 * copy, so after a request the caller reads every redirect hop from it in order.
 */
package com.solvoria.android.sdk.common.http;

import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * リダイレクト先の URL を順に記録するリダイレクトハンドラ.
 */
public class CustomRedirectHandler extends DefaultRedirectHandler {

	private final ArrayList<String> urls;

	public CustomRedirectHandler(ArrayList<String> urls) {
		this.urls = urls;
	}

	@Override
	public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
		URI uri = super.getLocationURI(response, context);
		urls.add(uri.toString());
		return uri;
	}
}
