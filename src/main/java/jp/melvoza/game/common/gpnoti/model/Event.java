/*
 * Records a named user action with an optional value, and save POSTs it to /event. Before the
 * request it sets the game code, key, user agent and credential header on Model, and computes a
 * game token from the secret, user ID and event name. A non-null response is stored in the base
 * model, and getJsonObject adds the three event fields to the base JSON.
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
 * Event
 */
public class Event extends Model {

    private String userId;
    private String eventName;
    private String eventValue;

    /**
     * デフォルトコンストラクタ
     */
    public Event() {

    }

    /**
     * イベント
     * 
     * @param userId ユーザID
     * @param eventName イベント名
     * @param eventValue イベント値
     */
    public Event(String userId, String eventName, String eventValue) {
        this();
        this.setUserId(userId);
        this.setEventName(eventName);
        this.setEventValue(eventValue);
    }

    /**
     * イベント保存
     * 
     * @param gpNoti GPNotiシングルトンインスタンス
     * @return GPNotiサーバー登録済み結果モデル
     */
    public Event save(GpNoti gpNoti) {
        super.setCodeAndKey(gpNoti.getGameCode(), gpNoti.getGameKey());
        super.setUserAgent(gpNoti.getUserAgent());
        String gameToken = "";
        // A credential or token failure becomes GpNotiException, which GpNoti.trackEvent catches
        // and logs.
        try {
            super.setCredentialHeader(SignatureCreateUtil.createCredentialForHttpHeader(
                gpNoti.getGameCode(), gpNoti.getGameKey(), gpNoti.getGameSecret()));
            // The token inputs are the user ID and event name; the event value is not part of the
            // token and is only sent in the body.
            gameToken = SignatureCreateUtil.createGameToken(gpNoti.getGameCode(),
                gpNoti.getGameKey(), gpNoti.getGameSecret(), userId, eventName);
        } catch (Exception e) {
            throw new GpNotiException(e);
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gameCode", gpNoti.getGameCode());
        params.put("userId", userId);
        params.put("eventName", eventName);
        // The empty string from the one-argument trackEvent is sent as it is.
        params.put("eventValue", eventValue);
        params.put("gameToken", gameToken);
        JSONObject jsonObject = super.post("/event", params);
        // A null response is skipped, leaving the base JSON as it was; the event fields are never
        // read back from the response.
        if (jsonObject != null) {
            super.setJsonObject(jsonObject);
        }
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
     * イベント名の取得
     * 
     * @return イベント名
     */
    public String getEventName() {
        return eventName;
    }

    /**
     * イベント名の設定
     * 
     * @param eventName イベント名
     */
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    /**
     * イベント値の取得
     * 
     * @return イベント値
     */
    public String getEventValue() {
        return eventValue;
    }

    /**
     * イベント値の設定
     * 
     * @param eventValue イベント値
     */
    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    @Override
    public JSONObject getJsonObject() {
        // Adds the three event fields to the base JSON; a JSONException makes the result null.
        JSONObject jsonObject = super.getJsonObject();
        try {
            jsonObject.put("userId", this.getUserId());
            jsonObject.put("eventName", this.getEventName());
            jsonObject.put("eventValue", this.getEventValue());
        } catch (JSONException e) {
            jsonObject = null;
        }
        return jsonObject;
    }
}
