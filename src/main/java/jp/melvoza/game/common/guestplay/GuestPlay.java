/*
 * Manages a device-local guest identity and its exchange with a remote server. A random ID is made
 * on the device and posted to the server. It is kept in private shared preferences only after the
 * server reports success, and later calls check that stored ID or convert it to a regular user. A
 * separate flag in the same preferences file marks guest play as finished. Every remote call goes
 * through NetworkTask, which posts form fields on a background thread, copies returned cookies
 * into the WebView cookie store, maps the server's JSON status onto HTTP codes and reports to the
 * callback on the main thread.
 */
package jp.melvoza.game.common.guestplay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ゲストプレイとやら。
 *
 */
public class GuestPlay {

    /**
     * The constructor is private, so the class is never instantiated and is used only through its
     * static members.
     */
    private GuestPlay() {
    }

    /** プリファレンスファイル名 */
    private static final String PREFS_NAME = "guestIdAPI";
    /** プリファレンスデータキー名 */
    private static final String PREFS_KEY_ID = "guestId";
    /** ゲストプレイの終了フラグキー */
    private static final String PREFS_KEY_FINISHED = "isFinished";

    /** Cookieの設定方法を切り替えるAPIレベル */
    private static final int GINGERBREAK_SDK_VERSION = 11;
    /**
     * Read during class initialization; a missing bundle or a missing key in any getString below
     * throws MissingResourceException, so the class fails to load unless every key is present.
     */
    private static final ResourceBundle SETTINGS = ResourceBundle.getBundle("guestplay");
    /** ゲストプレイのURL */
    private static final String GUEST_PLAY_URL = SETTINGS.getString("GUEST_PLAY_URL");
    /** サーバーのベースURL */
    private static final String BASE_URL = SETTINGS.getString("BASE_URL");
    /** 登録URL */
    private static final String REGISTER_URL = BASE_URL + "registerGuest";
    /** チェックURL */
    private static final String CHECK_URL = BASE_URL + "checkGuest";
    /** コンバートURL */
    private static final String CONVERT_URL = BASE_URL + "convertGuestToRegularUser";
    /** ゲストログインURL */
    private static final String GUEST_LOGIN_URL = BASE_URL + "guestLogin";
    /** 本登録URL */
    private static final String LOGIN_URL = BASE_URL + "login";
    /** ゲストプレイのメニューページのURL */
    private static final String GUEST_PLAY_MENU_URL = BASE_URL + "guestPlayMenu";
    /** ゲストプレイの終了URL */
    private static final String FINISH_HOOK_URL = BASE_URL + "finishGuestPlay";
    /** ゲストIDの取得URL */
    private static final String CONVERT_HOOK_URL = BASE_URL + "getGuestId";
    /** リクエストの署名を付けるかどうか */
    private static final boolean USE_SIGNING = Boolean.parseBoolean(SETTINGS.getString("USE_SIGNING"));
    /** 署名用API KEY */
    private static final String API_KEY = SETTINGS.getString("API_KEY");
    /** Cookie取得用のドメイン(.~) */
    private static final String COOKIE_DOMAIN = SETTINGS.getString("COOKIE_DOMAIN");
    /** ゲストプレイ認証を行うかどうか */
    private static final boolean GUEST_PLAY_IS_DEBUG = Boolean.parseBoolean(SETTINGS.getString("GUEST_PLAY_IS_DEBUG"));
    /** ゲストプレイ認証時のユーザー名 */
    private static final String BASIC_AUTH_NAME = SETTINGS.getString("BASIC_AUTH_NAME");
    /** ゲストプレイ認証時のパスワード */
    private static final String BASIC_AUTH_PASS = SETTINGS.getString("BASIC_AUTH_PASS");

    /**
     * ゲストプレイのURLを返す。
     *
     * @return ゲストプレイのURL
     */
    public static String getGuestPlayUrl() {
        return GUEST_PLAY_URL;
    }

    /**
     * ゲストプレイのメニューページのURL
     *
     * @return ゲストプレイのメニューページのURL
     */
    public static String getGuestPlayMenuUrl() {
        return GUEST_PLAY_MENU_URL;
    }

    /**
     * ゲストプレイのログインURL
     *
     * @return ゲストプレイのログインURL
     */
    public static String getGuestLoginUrl() {
        return GUEST_LOGIN_URL;
    }

    /**
     * 本登録
     *
     * @return 本登録URL
     */
    public static String getLoginUrl() {
        return LOGIN_URL;
    }

    /**
     * ゲストプレイの終了URL。
     *
     * @return ゲストプレイの終了URL
     */
    public static String getFinishUrl() {
        return FINISH_HOOK_URL;
    }

    /**
     * ゲストIDの取得URL。
     *
     * @return ゲストIDの取得URL
     */
    private static String getConvertGuestUrl() {
        return CONVERT_HOOK_URL;
    }

    /**
     * ゲストプレイ用のゲストIDを登録する。
     *
     * @param context コンテキスト
     * @param callback コールバック
     */
    public static void registerGuest(final Context context, final GuestPlayInterface callback) {
        // Public entry points check for null explicitly, so callers get an exception even when
        // assertions are disabled.
        if (context == null || callback == null) {
            throw new NullPointerException();
        }

        if (android.os.Build.VERSION.SDK_INT < GINGERBREAK_SDK_VERSION) {
            // 何もしない。
        }

        // The ID is created before the request so the same value can be both sent to the server
        // and, on success, stored locally.
        final String guestId = createGuestId();

        // Wraps the caller's callback so the ID is saved only when the server accepts it; on
        // failure nothing is written and any previously stored ID remains.
        registerGuestIdAtRemote(guestId, new GuestPlayInterface() {
            @Override
            public void onSuccess() {
                // Saving before notifying means the caller's onSuccess already sees the new ID
                // through getGuestId.
                setGuestId(context, guestId);
                callback.onSuccess();
            }

            @Override
            public void onFailure(int statusCode) {
                callback.onFailure(statusCode);
            }
        });
    }

    /**
     * ゲストIDをリモートに登録する。
     *
     * @param guestId
     * @param callback
     */
    private static void registerGuestIdAtRemote(String guestId, GuestPlayInterface callback) {
        // These asserts only run when assertions are enabled; private callers are expected to pass
        // non-null values.
        assert guestId != null;
        assert callback != null;

        // Argument order matters: NetworkTask reads index 0 as the URL, index 1 as the guest ID
        // and an optional index 2 as the user ID.
        new NetworkTask(callback).execute(REGISTER_URL, guestId);
    }

    /**
     * ゲストプレイログイン。
     *
     * @param context コンテキスト
     * @param callback コールバック
     */
    public static void loginGuest(final Context context, final GuestPlayInterface callback) {
        if (context == null || callback == null) {
            throw new NullPointerException();
        }

        // With no stored ID, getGuestId returns "" and an empty guestId is posted, so the outcome
        // then rests on the server's reply.
        new NetworkTask(callback).execute(CHECK_URL, getGuestId(context));
    }

    /**
     * ゲストをユーザーとして登録する。
     *
     * @param context コンテキスト
     * @param asId ユーザーID
     * @param callback コールバック
     */
    public static void convertGuestToRegularUser(final Context context, String asId, final GuestPlayInterface callback) {
        if (context == null || asId == null || callback == null) {
            throw new NullPointerException();
        }

        // Passing a third argument makes NetworkTask add a userId field, which is also included in
        // the signed payload.
        new NetworkTask(callback).execute(CONVERT_URL, getGuestId(context), asId);
    }

    /**
     * アクティブ（ゲームプレイ中）のゲストIDを持っているかどうかを返す。
     *
     * @param context コンテキスト
     * @return アクティブのゲストIDならtrue
     */
    public static boolean hasActiveGuestId(final Context context) {
        if (context == null) {
            throw new NullPointerException();
        }

        // True only when an ID is stored and the finished flag is unset; finishGuestPlay turns
        // this false without removing the ID.
        return hasGuestId(context) && !isFinished(context);
    }

    /**
     * ゲストIDを持っているかどうかを返す。
     *
     * @param context コンテキスト
     * @return ゲストIDを持っていたらtrue
     *
     */
    private static boolean hasGuestId(Context context) {
        if (context == null) {
            throw new NullPointerException();
        }

        // The empty string stands for "no ID" because getGuestId falls back to "" when the key is
        // absent.
        return !"".equals(getGuestId(context));
    }

    /**
     * ゲストIDを返す。
     *
     * @param context コンテキスト
     * @return ゲストID
     */
    public static String getGuestId(final Context context) {
        if (context == null) {
            throw new NullPointerException();
        }

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns "" rather than null when nothing has been saved.
        return settings.getString(PREFS_KEY_ID, "");
    }

    /**
     * ゲストIDを保存する。
     *
     * @param context コンテキスト
     * @param guestId ゲストID
     */
    private static void setGuestId(Context context, String guestId) {
        assert context != null;
        assert guestId != null;

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFS_KEY_ID, guestId);
        // commit writes synchronously, so the ID is persisted before registerGuest's caller is
        // notified.
        editor.commit();
    }

    /**
     * ゲストプレイを終了する。
     *
     * @param context
     */
    public static void finishGuestPlay(final Context context) {
        if (context == null) {
            throw new NullPointerException();
        }

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Only the flag is set; the stored ID is kept and getGuestId still returns it. No method
        // here clears the flag, so hasActiveGuestId stays false from then on, even after a new
        // registration.
        editor.putBoolean(PREFS_KEY_FINISHED, true);
        editor.commit();
    }

    /**
     * ゲストプレイが終了しているかどうか。
     *
     * @param context
     * @return 終了していたらtrue
     */
    public static boolean isFinished(final Context context) {
        // Unlike the other public methods, a null context is checked only by assert, so with
        // assertions off the failure comes from the getSharedPreferences call.
        assert context != null;

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(PREFS_KEY_FINISHED, false);
    }

    /**
     * ゲストIDを作る。
     *
     * @return ゲストID
     */
    private static String createGuestId() {
        // The UUID's 36-character text is followed by a 12-digit time from yyyyMMddhhmm, where hh
        // is the 12-hour clock hour, giving a 48-character ID.
        return "" + UUID.randomUUID() + DateFormat.format("yyyyMMddhhmm", new Date());
    }

    /**
     * ゲストIDのCookie作成.
     *
     * @param context
     */
    public static void setGuestCookie(final Context context) {
        // The cookie is scoped to BASE_URL with path /, and sync pushes it to persistent storage;
        // with no stored ID the cookie value is empty.
        CookieManager.getInstance().setCookie(BASE_URL, "guestId=" + GuestPlay.getGuestId(context) + ";Path=/");
        CookieSyncManager.getInstance().sync();
    }

    /**
     * ゲストプレイのCookie削除.
     *
     */
    public static void deleteAuthCookie() {
        // Below API level 11 the cookie is overwritten by URL alone. From 11 on it carries Path
        // and Domain and is set on COOKIE_DOMAIN, the same way NetworkTask stores gameAuthId, so
        // the expired value replaces that same cookie.
        if (android.os.Build.VERSION.SDK_INT < GINGERBREAK_SDK_VERSION) {
            String cookie = "gameAuthId=;Expires=0";
            CookieManager.getInstance().setCookie(BASE_URL, cookie);
        } else {
            String cookie = "gameAuthId=;Path=/;Domain=" + COOKIE_DOMAIN + ";Expires=0";
            CookieManager.getInstance().setCookie(COOKIE_DOMAIN, cookie);
        }
        CookieSyncManager.getInstance().sync();
    }

    /**
     * リクエスト用の署名を作成
     *
     * @param payload
     * @return 作成した署名
     */
    private static String createSignature(String payload) {
        assert payload != null;

        String signature = "";
        try {
            // HMAC-SHA256 keyed with the UTF-8 bytes of API_KEY; its 32-byte digest becomes 64 hex
            // characters through toHex.
            SecretKeySpec secretKeySpec = new SecretKeySpec(API_KEY.getBytes("UTF-8"), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKeySpec);
            byte[] rawHmac = mac.doFinal(payload.getBytes("UTF-8"));
            signature = toHex(rawHmac);
        } catch (Exception e) {
            // 何もしない。
        }

        // If any step throws, the initial empty string is returned as the signature.
        return signature;
    }

    /**
     * 16進文字列を返す
     *
     * @param bytes 変換するbyte[]
     * @return 変換した16進文字列
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns the signed byte into 0 to 255 so it prints as exactly two
            // digits; for example, byte -1 becomes 255 and prints as "ff".
            sb.append(String.format("%02x", b & 0xff));
        }

        return sb.toString();
    }

    /**
     * POSTボディを作成する。
     *
     * @param params POSTパラメータ
     * @return POSTボディ
     */
    private static String createPostBody(SortedMap<String, String> params) {
        // Joins key=value pairs with & in the map's sorted key order, appending values as they
        // are; for example, {guestId=g, timestamp=t} gives "guestId=g&timestamp=t".
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() != 0) {
                body.append("&");
            }
            body.append(entry.getKey()).append("=").append(entry.getValue());
        }

        return body.toString();
    }

    /**
     * 署名を作成するためのペイロードを作成する。
     *
     * @param params POSTパラメータ
     * @return 署名用のぺイロード
     */
    private static String createSignaturePayload(SortedMap<String, String> params) {
        // Concatenates only the values, in sorted key order, with no separator; guestId "a",
        // timestamp "100" and userId "u" give "a100u", which the server must rebuild the same way
        // to verify.
        StringBuilder payload = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            payload.append(entry.getValue());
        }

        return payload.toString();
    }

    /**
     * ネットワーク通信を処理する非同期処理。
     *
     */
    private static class NetworkTask extends AsyncTask<String, Void, Integer> {

        /**
         * Receives exactly one result per task, delivered from onPostExecute.
         */
        private GuestPlayInterface callback;

        public NetworkTask(GuestPlayInterface callback) {
            assert callback != null;
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Element 0 is the URL and element 1 the guest ID; a third element, when present, is
            // the user ID.
            assert params[0] != null;
            assert params[1] != null;

            String httpUrl = params[0];
            String guestId = params[1];
            // Unix time in whole seconds, sent as a field and also covered by the signature.
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
            // The TreeMap orders keys as guestId, timestamp, userId, so the body and the signature
            // payload always use the same order.
            SortedMap<String, String> postParams = new TreeMap<String, String>();
            postParams.put("guestId", guestId);
            postParams.put("timestamp", timestamp);
            if (params.length == 3) {
                postParams.put("userId", params[2]);
            }

            String body = createPostBody(postParams);
            StringBuilder httpBody = new StringBuilder(body);

            // The signature goes after the sorted fields and is not itself part of the signed
            // payload.
            if (USE_SIGNING) {
                httpBody.append("&signature=");
                httpBody.append(createSignature(createSignaturePayload(postParams)));
            }
            String httpBodyData = httpBody.toString();

            HttpURLConnection con = null;
            try {
                // From here on, any IOException, including a connect timeout, is reported as 500.
                con = (HttpURLConnection) new URL(httpUrl).openConnection();

                // ゲストプレイ認証
                if (GUEST_PLAY_IS_DEBUG) {
                    // Builds the Basic credential from name:pass using Base64 without line breaks
                    // and with the URL-safe alphabet.
                    byte baseStr[] = Base64.encode((BASIC_AUTH_NAME + ":" + BASIC_AUTH_PASS).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
                    con.setRequestProperty("Authorization", "Basic " + new String(baseStr, "UTF-8"));
                }
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                con.setRequestProperty("Content-Encoding", "UTF-8");
                // A 5-second connect timeout; no read timeout is set here.
                con.setConnectTimeout(5 * 1000);
                con.setDoOutput(true); // データを書き込む
                con.setFixedLengthStreamingMode(httpBodyData.length());
                // コンテントボディに書き込み
                con.getOutputStream().write(httpBodyData.getBytes("UTF-8"));

                // サーバーからのレスポンスの取得
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // Cookie保存
                    for (Map.Entry<String, List<String>> responseEntry : con.getHeaderFields().entrySet()) {
                        if (responseEntry.getKey() == null) {
                            continue;
                        }
                    }

                    // Cookies are read only on a 200 reply, using the header name as spelled here.
                    List<String> cookies = con.getHeaderFields().get("Set-Cookie");

                    if (cookies != null) {
                        String base = BASE_URL;
                        for (String cookie : cookies) {
                            // Cookie acceptance is switched on before each store so the WebView
                            // cookie store keeps the values.
                            CookieManager.getInstance().setAcceptCookie(true);

                            // On API level 11 and above, gameAuthId cookies get Path=/ and
                            // Domain=COOKIE_DOMAIN appended and are stored under that domain,
                            // which deleteAuthCookie relies on; all other cookies are stored under
                            // BASE_URL.
                            if (cookie.contains("gameAuthId")) {
                                if (android.os.Build.VERSION.SDK_INT < GINGERBREAK_SDK_VERSION) {
                                    CookieManager.getInstance().setCookie(base, cookie);
                                } else {
                                    cookie += ";Path=/;Domain=" + COOKIE_DOMAIN;
                                    CookieManager.getInstance().setCookie(COOKIE_DOMAIN, cookie);
                                }
                            } else {
                                CookieManager.getInstance().setCookie(base, cookie);
                            }

                            // Syncs after each cookie so each one is persisted as soon as it is
                            // stored.
                            CookieSyncManager.getInstance().sync();
                        }
                    }

                    // Lines are joined without newlines and then parsed as one JSON object; a body
                    // that is not a JSON object raises JSONException, which is reported as 500.
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                    StringBuilder httpResponse = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        httpResponse.append(line);
                    }
                    in.close();
                    JSONObject jsonObj = new JSONObject(httpResponse.toString());

                    // このAPIのオリジナルな結果コードを作る。
                    if (jsonObj.optString("status").equals("GUEST_ID_REGISTER_SUCCESS")) {
                        return HttpURLConnection.HTTP_OK;
                    } else if (jsonObj.optString("status").equals("GUEST_ID_VALID_SUCCESS")) {
                        return HttpURLConnection.HTTP_OK;
                    } else if (jsonObj.optString("status").equals("GUEST_ID_VALID_FAILED")) {
                        return HttpURLConnection.HTTP_UNAUTHORIZED;
                    } else if (jsonObj.optString("status").equals("NOT_FOUND_GUEST_ID")) {
                        return HttpURLConnection.HTTP_UNAUTHORIZED;
                    } else {
                        return HttpURLConnection.HTTP_INTERNAL_ERROR;
                    }
                } else {
                    // Any non-200 reply passes its raw code through; for example, a 404 reaches
                    // the callback as onFailure(404).
                    return con.getResponseCode();
                }
            } catch (IOException ioe) {
                return HttpURLConnection.HTTP_INTERNAL_ERROR;
            } catch (JSONException jsone) {
                return HttpURLConnection.HTTP_INTERNAL_ERROR;
            } finally {
                // Runs on every return path and after caught exceptions, so the connection is
                // always released.
                if (con != null) {
                    con.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(final Integer statusCode) {
            // Runs on the main thread; only 200 counts as success, and every other code, including
            // the mapped 401 and 500, goes to onFailure.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                callback.onSuccess();
            } else {
                callback.onFailure(statusCode);
            }
        }
    }
}
