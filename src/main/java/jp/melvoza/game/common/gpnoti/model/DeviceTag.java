/*
 * Carries a device's descriptive attributes, keyed by its push registration ID: device, OS
 * version, language, time zone, app version and build. save POSTs them to /tag/device. Like the
 * other models, it first sets the game code, key, user agent and a credential header on the Model
 * base, and adds a game token computed from the secret, registration ID and os name. The response
 * body is not kept, so save returns the object holding only what it sent.
 */
package jp.melvoza.game.common.gpnoti.model;

import java.util.HashMap;
import java.util.Map;

import jp.melvoza.game.common.gpnoti.GpNoti;
import jp.melvoza.game.common.gpnoti.GpNotiException;
import jp.melvoza.game.common.gpnoti.utils.SignatureCreateUtil;

/**
 * DeviceTag
 */
public class DeviceTag extends Model {

    /**
     * Sent as the os parameter and used as the last token input.
     */
    private static final String DEVICE_OS_NAME = "android";

    /**
     * The registration ID identifies the device in the request and is also signed into the game
     * token; the tag fields go into the request map without checks.
     */
    private String registrationId;
    private String deviceTag; // Device
    private String osTag; // OSバージョン
    private String languageTag; // 言語(JP/US)
    private String timezoneTag; // タイムゾーン
    private String versionTag; // App バージョン
    private String buildTag; // App ビルド

    /**
     * デフォルトコンストラクタ
     */
    public DeviceTag() {

    }

    /**
     * コンストラクタ
     * 
     * @param registrationId プッシュ受信登録時に受け取ったトークン
     * @param deviceTag デバイスタグ
     * @param osTag OSタグ
     * @param languageTag ランゲージタグ
     * @param timezoneTag タイムゾーンタグ
     * @param versionTag バージョンタグ
     * @param buildTag ビルドタグ
     */
    public DeviceTag(String registrationId, String deviceTag, String osTag, String languageTag,
            String timezoneTag, String versionTag, String buildTag) {
        this();
        this.registrationId = registrationId;
        this.deviceTag = deviceTag;
        this.osTag = osTag;
        this.languageTag = languageTag;
        this.timezoneTag = timezoneTag;
        this.versionTag = versionTag;
        this.buildTag = buildTag;
    }

    /**
     * デバイスタグ保存
     * 
     * @param gpNoti GPNotiシングルトンインスタンス
     * @return GPNotiサーバー登録済み結果モデル
     */
    public DeviceTag save(GpNoti gpNoti) {
        super.setCodeAndKey(gpNoti.getGameCode(), gpNoti.getGameKey());
        super.setUserAgent(gpNoti.getUserAgent());
        String gameToken = "";
        // A credential or token failure is rethrown as GpNotiException; GpNoti.sendDeviceTag
        // catches it, logs it and leaves its sent flag false.
        try {
            super.setCredentialHeader(SignatureCreateUtil.createCredentialForHttpHeader(
                gpNoti.getGameCode(), gpNoti.getGameKey(), gpNoti.getGameSecret()));
            // Uses the same token inputs as Client.registDevice: the registration ID, then the os
            // name.
            gameToken = SignatureCreateUtil.createGameToken(gpNoti.getGameCode(),
                gpNoti.getGameKey(), gpNoti.getGameSecret(), registrationId, DEVICE_OS_NAME);
        } catch (Exception e) {
            throw new GpNotiException(e);
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gameCode", gpNoti.getGameCode());
        params.put("deviceToken", registrationId);
        params.put("os", DEVICE_OS_NAME);
        params.put("deviceTag", deviceTag);
        params.put("osTag", osTag);
        params.put("languageTag", languageTag);
        params.put("timezoneTag", timezoneTag);
        params.put("versionTag", versionTag);
        params.put("buildTag", buildTag);
        params.put("gameToken", gameToken);
        // The response is discarded, unlike in Client and Event.
        super.post("/tag/device", params);
        return this;
    }

    /**
     * 登録トークン
     * 
     * @return 登録トークン
     */
    public String getRegistrationId() {
        return registrationId;
    }

    /**
     * 登録トークン
     * 
     * @param registrationId 登録トークン
     */
    public void setRegistrationId(String registrationId) {
        // Setters only change fields; the values are sent on the next save.
        this.registrationId = registrationId;
    }

    /**
     * デバイスタグ
     * 
     * @return デバイスタグ
     */
    public String getDeviceTag() {
        return deviceTag;
    }

    /**
     * デバイスタグ
     * 
     * @param deviceTag デバイスタグ
     */
    public void setDeviceTag(String deviceTag) {
        this.deviceTag = deviceTag;
    }

    /**
     * OSタグ
     * 
     * @return OSタグ
     */
    public String getOsTag() {
        return osTag;
    }

    /**
     * OSタグ
     * 
     * @param osTag OSタグ
     */
    public void setOsTag(String osTag) {
        this.osTag = osTag;
    }

    /**
     * ランゲージタグ
     * 
     * @return ランゲージタグ
     */
    public String getLanguageTag() {
        return languageTag;
    }

    /**
     * ランゲージタグ
     * 
     * @param languageTag ランゲージタグ
     */
    public void setLanguageTag(String languageTag) {
        this.languageTag = languageTag;
    }

    /**
     * タイムゾーンタグ
     * 
     * @return タイムゾーンタグ
     */
    public String getTimezoneTag() {
        return timezoneTag;
    }

    /**
     * タイムゾーンタグ
     * 
     * @param timezoneTag タイムゾーンタグ
     */
    public void setTimezoneTag(String timezoneTag) {
        this.timezoneTag = timezoneTag;
    }

    /**
     * バージョンタグ
     * 
     * @return バージョンタグ
     */
    public String getVersionTag() {
        return versionTag;
    }

    /**
     * バージョンタグ
     * 
     * @param versionTag バージョンタグ
     */
    public void setVersionTag(String versionTag) {
        this.versionTag = versionTag;
    }

    /**
     * ビルドタグ
     * 
     * @return ビルドタグ
     */
    public String getBuildTag() {
        return buildTag;
    }

    /**
     * ビルドタグ
     * 
     * @param buildTag ビルドタグ
     */
    public void setBuildTag(String buildTag) {
        this.buildTag = buildTag;
    }
}
