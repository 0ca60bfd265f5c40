package jp.melvoza.game.common.foundation.api;

import android.text.TextUtils;

import java.io.IOException;

import jp.melvoza.game.common.foundation.util.LogUtil;
import jp.melvoza.game.common.foundation.util.Util;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API処理、親ベースクラス.
 */
public class BaseApi {

    /** エンコード. */
    private static final String ENCODE = "UTF-8";

    /**
     * パラメータ追加メソッド.
     * @param url url
     * @param paramName パラメータ名
     * @param paramValue パラメータ値
     * @return パラメータを追加したurl
     */
    protected static String addParamToUrl(String url, String paramName, String paramValue) {
        return Util.addParamToUrl(url, paramName, paramValue);
    }
    
    /**
     * json文字列のjsonオブジェクト化.
     * <pre><code>
     * {"data": [{"count":11}]}
     * のようなjsonをparseする.
     * </code></pre>
     * 
     * @param url 取得するjson
     * @return JSONObject
     * @throws IOException
     * @throws JSONException
     */
    protected static JSONObject getJsonObj(String url) throws IOException, JSONException {
        // Calls the overload with a null header name, so no header is added.
        return getJsonObj(url, null, null);
    }
    
    /**
     * jsonオブジェクト取得用の共通メソッド.
     * @param url 取得するURL
     * @param headerName ヘッダネーム
     * @param headerValue ヘッダバリュー
     * @return JSONObject
     * @throws IOException
     * @throws JSONException
     */
    protected static JSONObject getJsonObj(String url, String headerName, String headerValue)
            throws IOException, JSONException {
        LogUtil.d("dev@ debug BaseApi url = " + url);

        // BaseApi.getJsonStrでjson文字列化して、JSONObjectのコンストラクタでJSONObjectに変換.
        String textStr = getJsonStr(url, headerName, headerValue);
        LogUtil.d("dev@ debug json length = " + (textStr == null ? 0 : textStr.length()));

        // When the status is not 200, textStr is null and the JSONObject constructor is passed
        // null.
        return new JSONObject(textStr);
    }

    /**
     * ページ読込処理.
     * @param url 取得するURL
     * @param headerName ヘッダネーム
     * @param headerValue ヘッダバリュー
     * @return レスポンスボディ文字列(ステータスが200以外の場合はnull)
     * @throws IOException 
     */
    protected static String getJsonStr(String url, String headerName, String headerValue) throws IOException {
        DefaultHttpClient httpClient = null;

        try {
            // 接続先URL設定.
            HttpGet targetSetting = new HttpGet(url);
            // The header is added only when its name is non-empty; a null value with a non-empty
            // name is still added.
            if (!TextUtils.isEmpty(headerName)) {
                targetSetting.addHeader(headerName, headerValue);
            }

            // 接続/受信.
            httpClient = new DefaultHttpClient();
            // Thrown IOExceptions reach the caller; the finally block still shuts the connection
            // manager down.
            HttpResponse response = httpClient.execute(targetSetting);
            LogUtil.d("dev@ debug response = " + response.getStatusLine());

            // 取得状態.
            StatusLine status = response.getStatusLine();

            // 取得状態が正常の場合
            if (status.getStatusCode() == HttpStatus.SC_OK) {
                // responseボディ取得.
                return EntityUtils.toString(response.getEntity(), ENCODE);
            }

            // Any status other than 200 returns null, and the response body is left unread.
            return null;
        } finally {
            // httpClient is still null if HttpGet construction failed, so only a created client is
            // shut down.
            if (httpClient != null) {
                // 接続終了.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

}
