/*
 * Builds a request URL from a request kind and alternating name/value arguments, then runs it off
 * the UI thread with the Apache HttpClient. AGP_AUTH is sent as a POST and the other kinds as a
 * GET. The scheme and host come from URLManager's static state as it stands when the task runs.
 * The class is its own ResponseHandler: a 200 response yields the body and any other status yields
 * "StatusCode,<code>". The result string, or null when building or sending fails, reaches the
 * callback through onPostExecute on the UI thread.
 */
package jp.co.cyberagent.agp;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpsRequest extends AsyncTask<String, Void, String> implements ResponseHandler<String> {

    /**
     * The kind picks the host getter, the path, the number of name/value pairs read from the
     * arguments and the method: AGP_AUTH reads six pairs and POSTs, AGP_TEXT reads three pairs and
     * SG_WHITELIST one pair, both by GET.
     */
    public enum RequestKind {
        AGP_AUTH,
        AGP_TEXT,
        SG_WHITELIST,
    }

    private static final String TAG_HTTPS_REQUEST = "HttpsRequest";
    private  static final String STRING_ENCODE = "UTF-8";
    private static final String SCHEME_HTTPS = "https";
    private static final String SCHEME_HTTP = "http";

    private RequestKind _requestKind = RequestKind.AGP_AUTH;
    private AsyncCallback _asyncCallback= null;

    /**
     * With a null callback the request still runs, but its result is dropped in onPostExecute.
     */
    public HttpsRequest(RequestKind kind, AsyncCallback cb) {
        _requestKind = kind;
        _asyncCallback = cb;
    }

    //「vararg」は任意の数の引数を受け取る
    @Override
    protected String doInBackground(String... urlStr) {
        // Null stays the result for every early return and for a request that throws.
        String response = null;

        // uri作成
        Uri.Builder builder = new Uri.Builder();
        Uri uri = null;

        HttpPost httpPost = null;
        HttpGet httpGet = null;

        // For AGP_AUTH the arguments must hold at least twelve strings, and fewer raise
        // ArrayIndexOutOfBoundsException on the worker thread. For example, ("a","1","b","2",…)
        // gives the query ?a=1&b=2…, with each name and value encoded by appendQueryParameter.
        if (_requestKind == RequestKind.AGP_AUTH) {
            builder.scheme(URLManager.IsOfficial() ? SCHEME_HTTPS : SCHEME_HTTP);
            // encodedAuthority takes the host as given, unencoded; an _env outside 0–2 makes the
            // getter return null.
            builder.encodedAuthority(URLManager.GetAuthAPI());
            builder.path(URLManager.AGP_AUTH_URL_PATH);

            // パラメーター追加
            builder.appendQueryParameter(urlStr[0], urlStr[1]);
            builder.appendQueryParameter(urlStr[2], urlStr[3]);
            builder.appendQueryParameter(urlStr[4], urlStr[5]);
            builder.appendQueryParameter(urlStr[6], urlStr[7]);
            builder.appendQueryParameter(urlStr[8], urlStr[9]);
            builder.appendQueryParameter(urlStr[10], urlStr[11]);

            try {
                uri = builder.build();
            } catch (UnsupportedOperationException e) {
                return response;
            }

            // The parameters travel in the URL query of the POST, not in a request body.
            httpPost = new HttpPost(uri.toString());
            httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
        }

        else if (_requestKind == RequestKind.AGP_TEXT) {
            builder.scheme(URLManager.IsOfficial() ? SCHEME_HTTPS : SCHEME_HTTP);
            builder.encodedAuthority(URLManager.GetTextAPI());
            builder.path(URLManager.AGP_TEXT_URL_PATH);

            // パラメーター追加
            builder.appendQueryParameter(urlStr[0], urlStr[1]);
            builder.appendQueryParameter(urlStr[2], urlStr[3]);
            builder.appendQueryParameter(urlStr[4], urlStr[5]);

            try {
                uri = builder.build();
            } catch (UnsupportedOperationException e) {
                return response;
            }

            httpGet = new HttpGet(uri.toString());
        }

        else if (_requestKind == RequestKind.SG_WHITELIST) {
            builder.scheme(URLManager.IsOfficial() ? SCHEME_HTTPS : SCHEME_HTTP);
            builder.encodedAuthority(URLManager.GetWhiteListAPI());
            builder.path(URLManager.SG_WHITELIST_URL_PATH);

            // パラメーター追加
            builder.appendQueryParameter(urlStr[0], urlStr[1]);

            try {
                uri = builder.build();
            } catch (UnsupportedOperationException e) {
                return response;
            }

            httpGet = new HttpGet(uri.toString());
        }

        else {
            // Reached only when the constructor received a null kind, since every enum value has a
            // branch above.
            return response;
        }

        // A fresh client is made for each task, and the finally block shuts its connection manager
        // so no connections outlive the call.
        HttpClient httpClient  = new DefaultHttpClient();
        try {
            // リクエスト実行
            if (_requestKind == RequestKind.AGP_AUTH) {
                // Passing this as the handler makes execute return handleResponse's string. A
                // ClientProtocolException or IOException leaves the response null.
                response = httpClient.execute(httpPost, this);
            } else {
                response = httpClient.execute(httpGet, this);
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } finally {
            try{
                // Errors from shutdown are swallowed so they cannot replace a response already
                // read.
                httpClient.getConnectionManager().shutdown();
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
        }

        return response;
    }

    @Override
    public String handleResponse(HttpResponse hr) throws ClientProtocolException, IOException {
        String result = null;
        int statusCode = hr.getStatusLine().getStatusCode();
        // Only exactly 200 reads the body, so a 201 or 204 also yields the status text; for
        // example, a 404 returns "StatusCode,404".
        if (statusCode == 200) {
            HttpEntity entity = hr.getEntity();
            // UTF-8 is the fallback charset, used when the entity declares none.
            result = EntityUtils.toString(entity, STRING_ENCODE);
        } else {
            result = String.format("%s,%d", "StatusCode", statusCode);
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // AsyncTask calls this on the UI thread, so the callback may touch views.
        if (_asyncCallback != null) {
            _asyncCallback.onPostExecute(result);
        }
    }
}
