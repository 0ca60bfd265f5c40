/*
 * GCM intent service that turns each incoming push message into a status-bar notification.
 * onMessage hands the intent to an anonymous DefaultReceiveHandler whose addNotification builds
 * the notification from the message extras. It puts the saved nick name into a replacement
 * message, copies a Growth Push notification ID and an optional URL into the intent that opens
 * OpenNotificationActivity, and picks a sound from the aps payload under the sidebar's notiSe
 * setting. Registration results are passed to GpNoti or logged, and the static helpers let other
 * code read and write the URL extra.
 */
package jp.melvoza.game.common.foundation.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.solvoria.android.sdk.common.util.StringUtil;
import com.google.android.gcm.GCMBaseIntentService;

import jp.melvoza.game.common.foundation.data.MelvozaUserData;
import jp.melvoza.game.common.foundation.gpnoti.OpenNotificationActivity;
import jp.melvoza.game.common.foundation.setting.GameSetting;
import jp.melvoza.game.common.foundation.util.LogUtil;
import jp.melvoza.game.common.foundation.util.SoundEnableUtil;
import jp.melvoza.game.common.foundation.widget.SideBarView;
import jp.melvoza.game.common.gpnoti.GpNoti;
import jp.melvoza.game.common.gpnoti.handler.DefaultReceiveHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * GCM受信用の IntentService
 * 通知受信時の動作など
 *
 */
public class GCMIntentService extends GCMBaseIntentService {

    /** Extra キー：URL */
    public static final String INTENT_KEY_URL_EXTRA = "jp.melvoza.game.common.foundation.gcm.intentKeyUrl";

    /**
     * Constructor
     */
    public GCMIntentService() {
        // The sender ID given to the base class decides which GCM sender this service registers
        // for.
        super(GameSetting.GOOGLE_SENDER_ID);
    }

    /* (非 Javadoc)
     * @see com.google.android.gcm.GCMBaseIntentService#onRegistered(android.content.Context, java.lang.String)
     */
    @Override
    public void onRegistered(Context context, String registrationId) {
        LogUtil.d("GCM Registration success. onRegistered registrationId : " + registrationId);
        // The new registration ID is handed to GpNoti so it registers this device as a client.
        GpNoti.getInstance().registerClient(registrationId);

    }

    /* (非 Javadoc)
     * @see com.google.android.gcm.GCMBaseIntentService#onUnregistered(android.content.Context, java.lang.String)
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        GpNoti.getInstance().getLogger().warning("GCM Registration unregistered. onUnregistered registrationId : " + registrationId);
    }

    /* (非 Javadoc)
     * @see com.google.android.gcm.GCMBaseIntentService#onError(android.content.Context, java.lang.String)
     */
    @Override
    public void onError(Context context, String errorId) {
        LogUtil.e(String.format("GCM Registration failed. onError errorId : %s", errorId));
    }

    /* (非 Javadoc)
     * @see com.google.android.gcm.GCMBaseIntentService#onMessage(android.content.Context, android.content.Intent)
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        LogUtil.d("GCM Message received.");
        showNotification(context, intent);
    }

    /**
     *
     * 通知を表示するメソッド
     *
     * @param context
     * @param intent
     */
    protected void showNotification(Context context, Intent intent) {
        // The handler is created per message and only its addNotification is called. showAlert is
        // left empty, so no dialog appears.
        DefaultReceiveHandler handler = new DefaultReceiveHandler() {

            @Override
            public void showAlert(Context context, Intent intent) {
                // なにもしない。
            }

            @Override
            public void addNotification(Context context, Intent intent) {
                // 必要なパラメータを取得する
                if (context == null || intent == null || intent.getExtras() == null) {
                    // Without extras there is nothing to show, so no notification is posted.
                    return ;
                }
                // ステータスバーの表示をする
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // ステータスバーに表示するための Notification を生成する
                Notification noti = generateNotification(context, intent.getExtras());

                // The tag "GpNoti" plus the package name, with the fixed id 1, means each new push
                // replaces the previous notification instead of stacking.
                manager.notify("GpNoti" + context.getPackageName(), 1, noti);
            }

            private Notification generateNotification(Context context, Bundle extras) {
                String applicationName = "";
                // If the package lookup fails, the title stays empty and the icon id stays 0.
                int notificationIconDrawableId = 0;
                PackageManager packageManager = context.getPackageManager();
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                    notificationIconDrawableId = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).icon;
                    applicationName = packageManager.getApplicationLabel(applicationInfo).toString();

                } catch (PackageManager.NameNotFoundException e) {
                    // 何もしない
                }
                String message = "";
                // The plain message is the default text, and it is replaced below only when a
                // usable replacement exists.
                message = extras.getString("message");
                String sound = getSoundFileName(extras);

                Intent newIntent = new Intent(context, OpenNotificationActivity.class);

				if (extras.containsKey("replaceMessage")) {
					String replaceMessage = extras.getString("replaceMessage");
					// Substitution needs a non-empty replaceMessage containing ame_nick_name and a
					// saved, non-empty nick name. For example, "Hi ame_nick_name" with the name
					// "neko" becomes "Hi neko". Otherwise the plain message stays.
					if (!TextUtils.isEmpty(replaceMessage) && replaceMessage.indexOf("ame_nick_name") > -1) {
						LogUtil.d("sato@ debug GCMIntentService replaceMessage : "+replaceMessage);
						
						//置き換え対象のユーザー名があれば置換する
						MelvozaUserData.setMelvozaUserDataContext(context);
						String nick_name = MelvozaUserData.getMelvozaUserDataPreference(MelvozaUserData.PREF_KEY_NAME);
						if (!TextUtils.isEmpty(nick_name)) {
							message = replaceMessage.replace("ame_nick_name", nick_name);
						}
					}
				}
				LogUtil.d("sato@ debug GCMIntentService message : "+message);

                String growthpushJson = extras.getString("growthpush");
                if(growthpushJson != null){
                    try {
						LogUtil.d("sato@ debug GCMIntentService growthpushJson : "+growthpushJson);

						// The growthpush extra is a JSON string whose notificationId is passed to
						// the opening activity. A malformed payload is only logged, and the
						// notification is still shown.
						JSONObject growthpush = new JSONObject(growthpushJson);
                        String notificationId = growthpush.getString("notificationId");
                        newIntent.putExtra("notificationId", notificationId);

                    } catch (JSONException e) {
                        LogUtil.e("sato@ debug GCMIntentService", e);
                    }
                }

                // The URL rides in the intent extra that getUrlExtra reads later. A missing or
                // blank URL adds nothing.
                String url = getUrl(extras);
                if (StringUtil.isNotBlank(url)) {
                    LogUtil.d("Foundation@ debug GCMIntentService generateNotification() putUrlExtra() START");
                    putUrlExtra(url, newIntent);
                }

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites
                // its extras with this message's, matching the single replaced notification.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, newIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setTicker(applicationName)
                        .setSmallIcon(notificationIconDrawableId).setContentTitle(applicationName).setContentText(message)
                        .setContentIntent(pendingIntent).setWhen(System.currentTimeMillis()).setAutoCancel(true);

                // 通知音設定が無効、または通知音設定が有効かつ通知音がONの場合に音・バイブ・ライトを設定する
                if (!isNotiSeEnable(context) || (isNotiSeEnable(context) && SoundEnableUtil.getSoundEnable(context, SoundEnableUtil.KEY_NOTI_SE))) {
                   // The condition reduces to "notiSe off or notification sound on". Only notiSe
                   // on with the sound switch off leaves the notification without sound, vibration
                   // or lights.
                   LogUtil.d("kimura gcm: sound: " + sound);
                    // resourceIDから開く指定
                    Uri notiSoundUri = getNotiSoundUriFromSoundName(context, sound);
                    // The URI is null when the lookup falls back to push_sound and that raw
                    // resource does not exist; the system default sound is then requested instead.
                    if (notiSoundUri != null) {
                        builder.setSound(notiSoundUri);
                    } else {
                        builder.setDefaults(Notification.DEFAULT_SOUND);
                    }
                    try {
                        // A SecurityException here is swallowed so the notification is still built
                        // without these defaults.
                        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                    } catch (SecurityException e) {

                    }
                }

                return builder.getNotification();
            }

        };

        handler.addNotification(context, intent);
    }

    /**
     *
     * URLを取得する
     *
     * @param bundle
     * @return URL, URLがない場合はnullを返す
     */
    private String getUrl(Bundle bundle) {
        // A missing key gives null, and generateNotification then skips the URL extra.
        String result = null;
        if (bundle.containsKey("url")) {
            result = bundle.getString("url");
        }
        return result;
    }

    /**
     *
     * 音声ファイル名のキーを取得する
     *
     * @param bundle
     * @return 音声ファイル名, 音声ファイル名がない場合はnullを返す
     */
    private String getSoundFileName(Bundle bundle) {
        String result = null;
        // The sound name comes from the sound field of the JSON in the aps extra. A missing extra,
        // a missing field or unparsable JSON all give null.
        if (bundle.containsKey("aps")) {
            String json = bundle.getString("aps");

            try {
                JSONObject jsonObj = new JSONObject(json);
                if (jsonObj.has("sound")) {
                    result = jsonObj.getString("sound");
                }
            } catch (JSONException e) {
                result = null;
                e.printStackTrace();
            }
        }
        LogUtil.d("kimura gcm: Base: " + bundle + " -> " + result);
        return result;
    }

    /**
     * サイドバー設定の通知音設定値(notiSe)を返す
     *
     * @return 設定値, 取得できない場合はfalse
     */
    // ※サイドバーは汎用性を考慮されていない作りのため、今回の場合なのでI/F更新時には注意して下さい。
    public static boolean isNotiSeEnable(Context context) {
        // Reads the sidebar settings JSON. A missing notiSe key or unparsable JSON counts as
        // false.
        String jsonStr = SideBarView.getJsonString(context);
        boolean bResult = false;

        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.has("notiSe")) {
                bResult = json.getBoolean("notiSe");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bResult;
    }

    /**
     * 通知音のファイル名から Uri を生成します
     * ResourceIDから読み込む指定をする
     *
     * @param soundFileName
     * @return
     */
    public static Uri getNotiSoundUriFromSoundName(Context context, String soundFileName) {
        int id = 0;

        if (!StringUtil.isBlank(soundFileName)) {
            String fn = prepareFileName(soundFileName);
            // getIdentifier returns 0 when no raw resource has that name, which sends the code to
            // the fallback below.
            id = context.getResources().getIdentifier(fn, "raw", context.getPackageName());
        }

        Uri soundUri = null;
        // The named sound is used only when notiSe is on. With notiSe off, even a valid name falls
        // back to push_sound.
        if (GCMIntentService.isNotiSeEnable(context) && id != 0) {
            soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + id);
        } else {
            // When push_sound is absent too, null is returned and the caller uses the system
            // default sound.
            int defaultPushSound = context.getResources().getIdentifier("push_sound", "raw", context.getPackageName());
            if (defaultPushSound != 0) {
                soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + defaultPushSound);
            }
        }
        return soundUri;
    }

    /**
     * rawファイル名をjavaソース内から指定する名前に変換（拡張子を省く）
     *
     * @param fileName
     * @return
     */
    public static String prepareFileName(String fileName) {
        String result;
        if (fileName == null) {
            result = null;
        } else {
            // Only the last dot starts the extension, so "Chime.MP3" becomes "chime" and "a.b.wav"
            // becomes "a.b". A name without a dot is just lowercased to match raw resource naming.
            int p_index = fileName.lastIndexOf(".");
            if (p_index != -1) {
                result = fileName.substring(0, p_index);
                result = result.toLowerCase();
            } else {
                result = fileName.toLowerCase();
            }
        }
        return result;
    }

    /**
     * Intentより遷移先の URL を取得するメソッド
     *
     * @param intent
     * @return URL(String) 取得できなかったらnull
     */
    public static String getUrlExtra(Intent intent) {
        String result = null;
        if (intent.hasExtra(INTENT_KEY_URL_EXTRA)) {
            result = intent.getStringExtra(INTENT_KEY_URL_EXTRA);
            // The extra is removed after reading, so reading the same intent again gives null and
            // the URL is not opened twice.
            intent.removeExtra(INTENT_KEY_URL_EXTRA);
        }
        LogUtil.d("Foundation@ debug GCMIntentService getUrlExtra() URL = " + result);
        return result;
    }

    /**
     * IntentにURLをセットするメソッド
     *
     * @param url URL
     * @param intent Intent
     */
    public static void putUrlExtra(String url, Intent intent) {
        LogUtil.d("Foundation@ debug GCMIntentService putUrlExtra() URL = " + url);
        // A null intent or a blank URL is ignored, leaving the intent unchanged.
        if (intent != null && StringUtil.isNotBlank(url)) {
            intent.putExtra(INTENT_KEY_URL_EXTRA, url);
        }
    }
}
