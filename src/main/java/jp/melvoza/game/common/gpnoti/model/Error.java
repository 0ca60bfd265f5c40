/*
 * Holds a status code and an error code, set either directly or from a JSON response whose
 * statusCode and errorCode keys are read only when present.
 */
package jp.melvoza.game.common.gpnoti.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * エラーモデル
 */
public class Error {

    /**
     * Stays 0 if no code is set and the JSON has no statusCode.
     */
    private int statusCode;
    private String errorCode;

    /**
     * デフォルトコンストラクタ
     */
    public Error() {

    }

    /**
     * コンストラクタ
     * 
     * @param code ステータスコード
     * @param message エラーコード
     */
    public Error(int code, String message) {
        this();
        this.setStatusCode(code);
        this.setErrorCode(message);
    }

    /**
     * コンストラクタ
     * 
     * @param jsonObject JSONオブジェクト
     */
    public Error(JSONObject jsonObject) {
        this();
        this.setJsonObject(jsonObject);
    }

    /**
     * ステータスコードの取得
     * 
     * @return ステータスコード
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * ステータスコードの設定
     * 
     * @param statusCode ステータスコード
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * エラーコードの取得
     * 
     * @return エラーコード
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * エラーコードの設定
     * 
     * @param errorCode エラーコード
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * 戻り値からエラーオブジェクトを構築
     * 
     * @param jsonObject 戻り値
     */
    public void setJsonObject(JSONObject jsonObject) {
        // A missing key keeps the current value. A statusCode that org.json cannot read as an int,
        // or an unreadable errorCode, throws IllegalArgumentException in place of the
        // JSONException.
        try {
            if (jsonObject.has("statusCode")) {
                this.setStatusCode(jsonObject.getInt("statusCode"));
            }
            if (jsonObject.has("errorCode")) {
                this.setErrorCode(jsonObject.getString("errorCode"));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Failed to parse JSON.");
        }
    }
}
