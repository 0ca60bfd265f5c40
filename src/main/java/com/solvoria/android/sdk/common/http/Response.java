/*
 * Reads an Apache HttpResponse once, at construction, into either a decoded Bitmap or a String,
 * and keeps the status code, the raw response for header lookups and the optional redirect URL
 * list. A Content-Type starting with image selects the bitmap path. Anything else, including a
 * missing header, is read as text in the charset the entity declares or the caller's default, and
 * gzip bodies are unpacked first. Out-of-memory errors while reading are rethrown as IOException
 * where the platform allows it.
 */
package com.solvoria.android.sdk.common.http;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * 
 * {@link org.apache.http.HttpResponse}を内包するクライアント側で使用するためのクラスです<br>
 * 
 */
public class Response {

    /**
     * Number of chars taken in each read from the decoding reader.
     */
    private static final int BUFFER_SIZE = 1024;

    private final HttpResponse httpResponse;
    private final List<String> urlList;
    private int statusCode;
    /**
     * For an image response stringEntity stays null; otherwise bitmapEntity does.
     */
    private String stringEntity;    
    private Bitmap bitmapEntity;


    /**
     * リクエストが返ってきたレスポンスを変換して保持する
     * 
     * @param res
     * @param defaultCharset
     * @throws IOException
     * @throws ParseException
     */
    Response(HttpResponse res, String defaultCharset, List<String> urlList) throws ParseException, IOException {
        // Assigned first because getHeader, used just below and inside convertStreamToString,
        // reads this field.
        this.httpResponse = res;
        this.urlList = urlList;
        this.statusCode = res.getStatusLine().getStatusCode();
        
        
        // image/png takes the bitmap path; text/html; charset=Shift_JIS is read as text in that
        // charset; application/json with no charset uses defaultCharset.
        String contentType = this.getHeader("Content-Type");
        if (contentType != null && contentType.startsWith("image")){
            this.bitmapEntity = convertEntityToBitmap(res.getEntity());
        } else {
            // ボディのないレスポンスでは空文字列になる
            HttpEntity entity = res.getEntity();
            String charset = entity != null ? EntityUtils.getContentCharSet(entity) : null;
            this.stringEntity = convertStreamToString(entity != null ? entity.getContent() : null, charset != null ? charset : defaultCharset);
        }
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public String getStringEntity() {
        return this.stringEntity;
    }

    public Bitmap getBitmapEntity() {
        return this.bitmapEntity;
    }

    public boolean hasHeader(String name) {
        return (httpResponse.getFirstHeader(name) != null);
    }

    public Header[] getHeaders(String name) {
        return httpResponse.getHeaders(name);
    }

    public HttpResponse getHttpResponse() {
        return httpResponse;
    }

    public String getHeader(String name) {
        // Value of the first header with this name, or null when there is none.
        return !hasHeader(name) ? null : httpResponse.getFirstHeader(name).getValue();
    }

    /**
     * リダイレクト先のURLのリストを返す<br>
     * setTrackRedirect(true)をしないと取得できない<br>
     * 
     * @return リダイレクト先のURLが入ったリスト(設定で取得しない場合はnullがかえる）
     */
    public List<String> getRedirectUrlList() {
        return urlList;
    }

    /**
     * streamをstringに変換する
     * 
     * @param in
     * @param defaultCharset
     *            文字をStringに変換する際にデフォルトとして使われるCharset
     * @return
     * @throws IOException
     */
    @SuppressLint("NewApi")
    private String convertStreamToString(InputStream in, String defaultCharset) throws IOException {
        try {

            if (in != null) {
                InputStream source = in;
                // Only a Content-Encoding of exactly gzip triggers decompression.
                if ("gzip".equals(getHeader("Content-Encoding"))) {
                    source = new GZIPInputStream(in);
                }
                final Writer writer = new StringWriter();
                final char[] buffer = new char[BUFFER_SIZE];
                try {
                    // An unknown charset name makes InputStreamReader throw
                    // UnsupportedEncodingException, which is an IOException.
                    final Reader reader = new BufferedReader(new InputStreamReader(source, defaultCharset));
                    int n;
                    while ((n = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, n);

                    }

                } finally {
                    // Closing the original stream in finally releases the entity's content even
                    // when reading fails midway.
                    in.close();
                }
                return writer.toString();
            } else {
                return "";
            }
        } catch (OutOfMemoryError e) {
            if (Build.VERSION.SDK_INT >= 9) { //api 9 Gingerbread以上のみIOExceptionに包める
                throw new IOException(e);
            }
            throw e;
        }
    }

    @SuppressLint("NewApi")
    private Bitmap convertEntityToBitmap(HttpEntity entity) throws IOException {
        try{
            // BufferedHttpEntity holds the whole body in memory when the entity is not repeatable,
            // so a large image can raise the OutOfMemoryError caught below.
            BufferedHttpEntity buf = new BufferedHttpEntity(entity);
            // decodeStream returns null for data it cannot decode, so getBitmapEntity can be null
            // even for an image response.
            return BitmapFactory.decodeStream(buf.getContent());
        } catch (OutOfMemoryError e) {
            if (Build.VERSION.SDK_INT >= 9) { //api 9 Gingerbread以上のみIOExceptionに包める
                throw new IOException(e);
            }else{
                throw e;
            }
        }
    }
}
