/*
 * Builds a browser-compatible multipart body in which each string parameter becomes a UTF-8
 * text/plain part. Each existing file becomes a file part labelled with the type passed to the
 * constructor. HttpRequester.multipartpost uses it with application/octet-stream when no
 * serializer was set.
 */
package com.solvoria.android.sdk.common.http;

import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * multipart でシリアライザを作成する.
 *
 */
public class MultipartSerializer implements RpcSerializer{

	private static final String TAG = MultipartSerializer.class.getSimpleName();
	private static final boolean DEBUG = HttpRequester.DEBUG;
	
	// 添付ファイルの時に指定するcontent typ
	final String fileContentType;
	
	public MultipartSerializer(String fileTypeName){
		this.fileContentType = fileTypeName;
	}
	
	@Override
	public String getContentType() {
		// Returns the type used for file parts, not a multipart type; the multipart type with its
		// boundary comes from the entity itself.
		return this.fileContentType;
	}

	@Override
	public HttpEntity getEntity(Map<String, String> params, Map<String, File> files) throws HttpRequestException{
		
		// 指定した multipartスタイルでのHttp Entityを作成する
		MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

		if (params != null && !params.isEmpty()) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// ex) activity[pager] = com.xxxxxx.
				if(DEBUG){
					Log.d(TAG, "createMultipartEntity param " + entry.getKey() + " = "+ entry.getValue());
				}
				try {
                    // Encoding failures are wrapped in HttpRequestException, so getEntity keeps
                    // one checked exception type.
                    multipartEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), "text/plain", Charset.forName("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    throw new HttpRequestException(e);
                }
			}
		}

		if (files != null && !files.isEmpty()) {
			for (Map.Entry<String, File> entry : files.entrySet()) {
				File temp = entry.getValue();
				// 存在するファイルのみ追加する
				if(temp != null && temp.exists()){
					if(DEBUG){
					    Log.d(TAG, "createMultipartEntity file param " + entry.getKey());
					}
					if (entry.getValue() != null) {
						try {
                            // FileBody takes the part's filename from the File's name; an
                            // IllegalArgumentException from it is wrapped.
                            multipartEntity.addPart(entry.getKey(), new FileBody(entry.getValue(), fileContentType, "UTF-8"));
                        } catch (IllegalArgumentException e) {
                            throw new HttpRequestException(e);
                        }
					}
				}
			}
		}
		if(DEBUG){
			Log.d(TAG, "createMultipartEntity success. content type = " + multipartEntity.getContentType() + " content length = " + multipartEntity.getContentLength());
		}
		// Never returns null; with no params and no existing files the entity is an empty
		// multipart body.
		return multipartEntity;
	}
}
