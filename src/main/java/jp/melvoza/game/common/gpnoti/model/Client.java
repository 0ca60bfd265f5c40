/*
 * Models this device's registration with the server. registDevice POSTs the registration ID to
 * /client, and updateUserId PUTs the user ID to /user. Before either request, both set the game
 * code, key, user agent and a credential header on the Model base and compute a game token from
 * the secret. The response JSON goes back through setJsonObject, which copies userId and
 * registrationId into the fields, and getJsonObject adds those two to the base JSON.
 */
package jp.melvoza.game.common.gpnoti.model;

import java.util.HashMap;
import java.util.Map;

import jp.melvoza.game.common.gpnoti.GpNoti;
import jp.melvoza.game.common.gpnoti.GpNotiException;
import jp.melvoza.game.common.gpnoti.utils.SignatureCreateUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client
 */
public class Client extends Model {

    /**
     * Sent as the os parameter and used as the last token input in registDevice.
     */
    private static final String DEVICE_OS_NAME = "android";

    private String userId;
    private String registrationId;
    private Environment environment;

    /**
     * デフォルトコンストラクタ
     */
    public Client() {

    }

    /**
     * コンストラクタ
     * 
     * @param userId ユーザID
     * @param registrationId デバイストークン
     * @param environment 実行環境
     */
    public Client(String userId, String registrationId, Environment environment) {
        this();
        this.setUserId(userId);
        this.setRegistrationId(registrationId);
        this.setEnvironment(environment);
    }

    /**
     * デバイス登録
     * 
     * @param gpNoti GPNotiシングルトンインスタンス
     * @return GPNotiサーバー登録済み結果モデル
     */
    public Client registDevice(GpNoti gpNoti) {
        super.setCodeAndKey(gpNoti.getGameCode(), gpNoti.getGameKey());
        super.setUserAgent(gpNoti.getUserAgent());
        String gameToken = "";
        // Any failure while building the credential header or token is wrapped in GpNotiException,
        // which GpNoti catches and logs.
        try {
            super.setCredentialHeader(SignatureCreateUtil.createCredentialForHttpHeader(
                gpNoti.getGameCode(), gpNoti.getGameKey(), gpNoti.getGameSecret()));
            // The token inputs here are the registration ID and os name; updateUserId uses the
            // user ID and registration ID instead.
            gameToken = SignatureCreateUtil.createGameToken(gpNoti.getGameCode(),
                gpNoti.getGameKey(), gpNoti.getGameSecret(), registrationId, DEVICE_OS_NAME);
        } catch (Exception e) {
            throw new GpNotiException(e);
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gameCode", gpNoti.getGameCode());
        // A null user ID is sent as an empty string, so a device can register before a user is
        // known.
        params.put("userId", userId == null ? "" : userId);
        params.put("deviceToken", registrationId);
        params.put("os", DEVICE_OS_NAME);
        // toString needs a non-null environment; GpNoti passes the one given to initialize.
        params.put("environment", environment.toString());
        params.put("gameToken", gameToken);
        JSONObject jsonObject = super.post("/client", params);
        // Merges the response into this object, so the returned Client carries any userId and
        // registrationId the server sent back.
        this.setJsonObject(jsonObject);
        return this;
    }

    /**
     * ユーザーID更新
     * 
     * @param gpNoti GPNotiシングルトンインスタンス
     * @return GPNotiサーバー再登録済み結果モデル
     */
    public Client updateUserId(GpNoti gpNoti) {
        super.setCodeAndKey(gpNoti.getGameCode(), gpNoti.getGameKey());
        super.setUserAgent(gpNoti.getUserAgent());
        String gameToken = "";
        try {
            super.setCredentialHeader(SignatureCreateUtil.createCredentialForHttpHeader(
                gpNoti.getGameCode(), gpNoti.getGameKey(), gpNoti.getGameSecret()));
            gameToken = SignatureCreateUtil.createGameToken(gpNoti.getGameCode(),
                gpNoti.getGameKey(), gpNoti.getGameSecret(), userId, registrationId);
        } catch (Exception e) {
            throw new GpNotiException(e);
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gameCode", gpNoti.getGameCode());
        // Put without a null guard; GpNoti calls this only with a non-empty user ID.
        params.put("userId", userId);
        params.put("deviceToken", registrationId);
        params.put("os", DEVICE_OS_NAME);
        params.put("gameToken", gameToken);
        // Uses PUT rather than POST; the response is merged as in registDevice.
        JSONObject jsonObject = super.put("/user", params);
        this.setJsonObject(jsonObject);
        return this;
    }

    /**
     * ユーザIDの取得
     * 
     * @return ユーザID
     */
    public String getUserId() {
        return userId;
    }

    /**
     * ユーザIＤの設定
     * 
     * @param userId ユーザID
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * デバイストークンの取得
     * 
     * @return デバイストークン
     */
    public String getRegistrationId() {
        return registrationId;
    }

    /**
     * デバイストークンの設定
     * 
     * @param registrationId デバイストークン
     */
    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    /**
     * 実行環境の取得
     * 
     * @return 実行環境
     */
    public Environment getEnvironment() {
        return environment;
    }

    /**
     * 実行環境の設定
     * 
     * @param environment 実行環境
     */
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    @Override
    public JSONObject getJsonObject() {
        // Adds the two fields to the base JSON; a JSONException makes the whole result null.
        JSONObject jsonObject = super.getJsonObject();
        try {
            jsonObject.put("userId", this.getUserId());
            jsonObject.put("registrationId", this.getRegistrationId());
        } catch (JSONException e) {
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    public void setJsonObject(JSONObject jsonObject) {
        // A null response is ignored and the current fields are kept. A key missing from the JSON
        // leaves its field unchanged. A JSONException while reading becomes
        // IllegalArgumentException.
        if (jsonObject != null) {
            super.setJsonObject(jsonObject);
            try {
                if (jsonObject.has("userId")) {
                    this.setUserId(jsonObject.getString("userId"));
                }
                if (jsonObject.has("registrationId")) {
                    this.setRegistrationId(jsonObject.getString("registrationId"));
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException("Failed to parse JSON.");
            }
        }
    }
}
