/*
 * Keeps one shared push-notification client for the whole process. initialize stores the context
 * and game credentials once. register gets a GCM registration ID on a background thread and passes
 * it to registerClient. Under a one-permit semaphore, registerClient compares that ID with the
 * client saved in Preference, then registers a new client, resends the device tag or updates the
 * user ID. Those registration paths count down a one-shot latch, and trackEvent and setTag wait on
 * it before posting when the saved client lacks the current user ID. Each network call runs on a
 * new thread, and GpNotiException failures are only logged through Logger.
 */
package jp.melvoza.game.common.gpnoti;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import jp.melvoza.game.common.gpnoti.handler.DefaultReceiveHandler;
import jp.melvoza.game.common.gpnoti.handler.ReceiveHandler;
import jp.melvoza.game.common.gpnoti.model.Client;
import jp.melvoza.game.common.gpnoti.model.DeviceTag;
import jp.melvoza.game.common.gpnoti.model.Environment;
import jp.melvoza.game.common.gpnoti.model.Event;
import jp.melvoza.game.common.gpnoti.model.Tag;
import jp.melvoza.game.common.gpnoti.utils.DeviceUtils;

/**
 * GPNoti SDK
 */
public class GpNoti {

    // GpNotiインスタンス
    private static final GpNoti instance = new GpNoti();

    // ロガー
    private Logger logger = new Logger();

    // クライアント
    private Client client = null;

    // セマフォ
    private Semaphore semaphore = new Semaphore(1);
    /**
     * Counted down once a client is registered or found with the current user ID, or when
     * registration fails; waitClientRegistration blocks on it. The count is one, so once released
     * it never blocks again, even if the user ID changes later.
     */
    private CountDownLatch latch = new CountDownLatch(1);

    /**
     * Handler for incoming pushes; it starts as DefaultReceiveHandler until setReceiveHandler
     * replaces it.
     */
    private ReceiveHandler receiveHandler = new DefaultReceiveHandler();

    /**
     * コンテキスト
     */
    private Context context = null;
    /**
     * 連携ゲームの識別コード.
     */
    private String gameCode;
    /**
     * 連携ゲームの連携コード.
     */
    private String gameKey;
    /**
     * 連携ゲームのシークレットコード.
     */
    private String gameSecret;
    /**
     * ユーザID.
     */
    private String userId;
    /**
     * 接続先URL.
     */
    private String apiUrl;
    /**
     * 実行環境.
     */
    private Environment environment = null;

    /**
     * Static, so once any device tag post succeeds it stays true for the process, and
     * registerClient then skips resending the tag for an already registered device.
     */
    private static boolean isSendDeviceTag = false;

    /**
     * Starts empty, and setUserAgent ignores empty values, so once it is set it cannot go back to
     * empty; each model copies it into its request through getUserAgent.
     */
    private String userAgent = "";

    /**
     * コンストラクタ
     */
    private GpNoti() {

    }

    /**
     * シングルトンインスタンスの取得.
     * 
     * @return シングルトンインスタンス
     */
    public static GpNoti getInstance() {
        // Created eagerly when the class loads, so every caller shares the same fields, latch and
        // semaphore.
        return instance;
    }

    /**
     * GPNoti初期化
     * 
     * @param context コンテキスト
     * @param apiUrl 接続先URL
     * @param gameCode ゲームコード
     * @param gameKey ゲームキー
     * @param gameSecret ゲームシークレット
     * @return GpNotiインスタンス
     */
    public GpNoti initialize(Context context, String apiUrl, String gameCode, String gameKey,
            String gameSecret) {
        // Defaults to the production environment with logging off.
        return initialize(context, apiUrl, gameCode, gameKey, gameSecret, Environment.production,
                false);
    }

    /**
     * GPNoti初期化
     * 
     * @param context コンテキスト
     * @param apiUrl 接続先URL
     * @param gameCode ゲームコード
     * @param gameKey ゲームキー
     * @param gameSecret ゲームシークレット
     * @param environment 実行環境
     * @return GpNotiインスタンス
     */
    public GpNoti initialize(Context context, String apiUrl, String gameCode, String gameKey,
            String gameSecret, Environment environment) {
        return initialize(context, apiUrl, gameCode, gameKey, gameSecret, environment, false);
    }

    /**
     * GPNoti初期化
     * 
     * @param context コンテキスト
     * @param apiUrl 接続先URL
     * @param gameCode ゲームコード
     * @param gameKey ゲームキー
     * @param gameSecret ゲームシークレット
     * @param environment 実行環境
     * @param debug デバッグフラグ(開発時はtrue)
     * @return GpNotiインスタンス
     */
    public GpNoti initialize(Context context, String apiUrl, String gameCode, String gameKey,
            String gameSecret, Environment environment, boolean debug) {
        // Only a call made while context is null takes effect; later calls return the instance
        // unchanged. Passing a null context leaves the guard open, so the next call overwrites
        // every field.
        if (this.context == null) {
            this.context = context;
            this.apiUrl = apiUrl;
            this.gameCode = gameCode;
            this.gameKey = gameKey;
            this.gameSecret = gameSecret;
            this.environment = environment;
            this.logger.setDebug(debug);
            // Preference gets the same context, and only on this first effective call.
            Preference.getInstance().setContext(context);
        }
        return this;
    }

    /**
     * Push受信登録
     * 
     * @param senderId AndroidのプロジェクトID
     * @return GpNotiインスタンス
     */
    public GpNoti register(final String senderId) {
        // gcm.register blocks on the network, so it runs here on a new thread; the caller gets the
        // instance back at once and sees failures only in the log.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If initialize hasn't run, the thread logs and ends without touching the latch.
                if (context == null) {
                    logger.error("GpNoti is not initialized.");
                    return;
                }
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                try {
                    String registrationId = gcm.register(senderId);
                    if (registrationId == null) {
                        // A null registration ID clears context, so later calls report "not
                        // initialized" until initialize is called again.
                        context = null;
                    } else {
                        // An IOException from gcm.register is logged and opens the latch, though
                        // nothing is registered.
                        registerClient(registrationId);
                    }
                } catch (IOException e) {
                    logger.error(String.format("Registering push fail. %s", e.getMessage()));
                    latch.countDown();
                   
                }
            }
        }).start();

        return this;
    }

    /**
     * クライアントの登録.<br>
     * まだクライアントが登録されていなければGpNotiにクライアント登録を行う。
     * 
     * @param registrationId {@link GoogleCloudMessaging}の生成にてGooglePlayに登録後に受け取るトークン
     */
    public void registerClient(final String registrationId) {
        // Checked on the caller's thread before any thread starts, so a null ID fails at once with
        // IllegalStateException.
        if (registrationId == null) {
            throw new IllegalStateException("registerClient() registrationId is null.");
        }
        
        // The semaphore has one permit, so concurrent registerClient calls run one after another
        // and each sees the client saved by the one before.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    semaphore.acquire();
                    // Reloads the saved client into the shared field before the checks;
                    // updateUserId below changes this same object.
                    client = Preference.getInstance().fetchClient();
                    // There are three cases. An unknown or changed registration ID registers a new
                    // client and posts the device tag. A known ID reposts the tag only if none has
                    // succeeded in this process. It then updates the user ID when one is set and
                    // differs from the saved one, and otherwise just opens the latch. Example: the
                    // saved ID matches, userId is "u1" and the saved user is "u0", so updateUserId
                    // runs.
                    if (!isRegistedDevice(registrationId)) {
                        createClient(registrationId);
                        // createClient saves the client first, so the isRegistedDevice check
                        // inside sendDeviceTag passes only if the saved client now matches this
                        // ID.
                        sendDeviceTag(registrationId);
                    } else {
                        if (!isSendDeviceTag) {
                            sendDeviceTag(registrationId);
                        }
                        if (!TextUtils.isEmpty(userId) && !isSetUserId(userId)) {
                            updateUserId(registrationId);
                        } else {
                            latch.countDown();
                        }
                    }
                } catch (InterruptedException e1) {
                    return;
                } finally {
                    // Released in finally, so an unchecked exception from the body does not leave
                    // the next registerClient blocked on acquire.
                    semaphore.release();
                }
            }
        }).start();
        
    }

    /**
     * クライアントを作成
     * 
     * @param registrationId Push受信登録時のトークン
     */
    private void createClient(String registrationId) {
        try {
            logger.info(String.format("Registering client... (gameCode: %s, environment: %s)",
                    this.gameCode, this.environment));
            // registDevice posts to /client and merges the response into the same Client;
            // signature failures come back as GpNotiException and land in the catch below.
            client = new Client(this.userId, registrationId, this.environment).registDevice(this);
            logger.info(String.format("Registering client success (registrationId: %s)",
                    client.getRegistrationId()));
            // Saved before the latch opens, so isRegistedDevice and isSetUserId, which read
            // Preference, see the new client once waiting threads wake.
            Preference.getInstance().saveClient(client);
            latch.countDown();
        } catch (GpNotiException e) {
            logger.error(String.format("Registering client fail. %s", e.getMessage()));
            // Failure also opens the latch, so a waiting trackEvent or setTag continues with
            // whatever user ID is set.
            latch.countDown();
        }
    }

    /**
     * ユーザIDを登録
     */
    private void updateUserId(String registrationId) {
        try {
            logger.info(String.format("Updating userId... (gameCode: %s, environment: %s)",
                    this.gameCode, this.environment));
            logger.debug(String.format("Updating userId... (userId: %s)", this.userId));
            // With no saved client a new one is built from the current fields; otherwise the
            // loaded client gets the new registration ID and user ID before the request.
            if (client == null) {
                client = new Client(this.userId, registrationId, this.environment);
            } else {
                client.setRegistrationId(registrationId);
                client.setUserId(this.userId);
            }
            // Sends a PUT to /user and returns the same object with the response merged in.
            client = client.updateUserId(this);
            logger.info(String.format("Update userId success (userId: %s)", client.getUserId()));
            Preference.getInstance().saveClient(client);
            latch.countDown();
        } catch (GpNotiException e) {
            logger.error(String.format("Updating userId fail. %s", e.getMessage()));
            latch.countDown();
        }
    }

    public void trackEvent(String name) {
        // Sends an empty string as the value.
        trackEvent(name, "");
    }

    /**
     * イベントを送信
     * 
     * @param name イベント名
     * @param value イベントの値
     */
    public void trackEvent(final String name, final String value) {
        // Each event gets its own thread, so events from separate calls may reach the server in
        // any order.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                if (context == null) {
                    logger.error("GpNoti is not initialized.");
                    return;
                }
                // Returns at once if the saved client already carries the current user ID;
                // otherwise it blocks until registration opens the latch.
                waitClientRegistration();
                // The user ID is checked after the wait, so a missing user ID is reported only
                // once registration has finished.
                if (TextUtils.isEmpty(userId)) {
                    logger.error("GpNoti trackEvent is required userId. Event name : " + name);
                    return;
                }
                logger.info(String.format("Sending event ... (name: %s)", name));

                try {
                    // A failure surfacing as GpNotiException is only logged, and the event is not
                    // retried.
                    Event event = new Event(userId, name, value).save(GpNoti.this);
                    logger.info(String.format("Sending event success. (value: %s)",
                            event.getEventValue()));
                } catch (GpNotiException e) {
                    logger.error(String.format("Sending event fail. %s", e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Sends an empty string as the value.
     */
    public void setTag(String name) {
        setTag(name, "");
    }

    /**
     * タグを設定（ユーザのタグ）
     * 
     * @param name タグ名
     * @param value タグの値
     */
    public void setTag(final String name, final String value) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    logger.error("GpNoti is not initialized.");
                    return;
                }
                // Unlike trackEvent, the user ID is checked before any waiting, so setTag without
                // a user ID returns at once.
                if (TextUtils.isEmpty(userId)) {
                    logger.error("GpNoti setTag is required userId. Tag name : " + name);
                    return;
                }
                // Reads the value last sent under this tag name, which is saved only after a
                // successful send.
                Tag tag = Preference.getInstance().fetchTag(name);
                // A tag is sent only when its saved value differs, compared without case; "ON"
                // after "on" is skipped. A null value compares as "null", as it is sent.
                if (tag == null || !String.valueOf(value).equalsIgnoreCase(tag.getTagValue())) {
                    // Waits only when a send is needed, so an unchanged tag returns without
                    // blocking on registration.
                    waitClientRegistration();
                    logger.info(String.format("Sending tag... (key: %s, value: %s)", name, value));
                    try {
                        // Only a successful send updates the saved copy, so after a failure the
                        // next setTag with the same value tries again.
                        Tag createdTag = new Tag(userId, name, value).save(GpNoti.this);
                        logger.info(String.format("Sending tag success"));
                        // タグ情報を保存
                        Preference.getInstance().saveTag(createdTag);
                    } catch (GpNotiException e) {
                        logger.error(String.format("Sending tag fail. %s", e.getMessage()));
                    }
                }

            }
        }).start();
    }

    /**
     * デバイスタグを送信します
     * 
     * @param registrationId Push受信登録時のトークン
     */
    private void sendDeviceTag(String registrationId) {
        logger.info("Sending DeviceTag... ");
        // If createClient failed, the saved client does not match, so only an error is logged and
        // isSendDeviceTag stays false; the next registerClient registers again and retries the
        // tag.
        if (isRegistedDevice(registrationId)) {
            try {
                // Device, OS, language, time zone, app version and build are read from DeviceUtils
                // at send time, so each send carries the current values.
                new DeviceTag(registrationId, DeviceUtils.getDevice(), DeviceUtils.getOs(),
                        DeviceUtils.getLanguage(), DeviceUtils.getTimeZone(),
                        DeviceUtils.getVersion(context), DeviceUtils.getBuild(context)).save(this);
                logger.info(String.format("Sending DeviceTag success"));
                // Set only after save returns without throwing.
                isSendDeviceTag = true;
            } catch (GpNotiException e) {
                logger.error(String.format("Sending DeviceTag fail. %s", e.getMessage()));
            }
        } else {
            logger.error("Sending DeviceTag is Failed. Because RegistrationID is not Registered.");
        }
    }

    /**
     * Replaces the handler that getReceiveHandler returns.
     */
    public void setReceiveHandler(ReceiveHandler handler) {
        this.receiveHandler = handler;
    }

    public ReceiveHandler getReceiveHandler() {
        return this.receiveHandler;
    }

    public Logger getLogger() {
        return this.logger;
    }

    /**
     * Returns the shared field last loaded or changed by registerClient on a background thread; it
     * is null until registration has loaded a client.
     */
    public Client getClient() {
        return this.client;
    }

    /**
     * Waiting is skipped when the saved client has status "200" and the current user ID; otherwise
     * the caller blocks on the latch.
     */
    private void waitClientRegistration() {
        if (!isSetUserId(this.userId)) {
            try {
                latch.await();
            } catch (InterruptedException e1) {
               
            }
        }
    }

    public String getGameCode() {
        return gameCode;
    }

    /**
     * The game code, key and secret feed every later signature, and isRegistedDevice compares the
     * saved client with the current code and key.
     */
    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public String getGameKey() {
        return gameKey;
    }

    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    public String getGameSecret() {
        return gameSecret;
    }

    public void setGameSecret(String gameSecret) {
        this.gameSecret = gameSecret;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Only stored here; the new ID reaches the server on the next registerClient, which calls
     * updateUserId when it differs from the saved one.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    /**
     * Client(RegistrationID)が登録済みかどうかの判別
     * 
     * @param registrationId RegistrationID<br>
     *            {@link GoogleCloudMessaging#register(String...)} を実行して返ってきたプッシュトークン
     * @return true : 登録/更新不要 取得したRegistrationIDが保存されているデータと同じ場合<br>
     *         false : 登録/更新必須 Clientが未生成/ステータスがNGの場合/RegistrationIDが異なる
     */
    public boolean isRegistedDevice(String registrationId) {
        Client savedClient = Preference.getInstance().fetchClient();

        // True only when a client is saved with status code "200", the current game code and key,
        // and a non-empty registration ID equal to the argument. Example: saved ID "abc" and
        // argument "abc" give true, while argument "abd" gives false, so registerClient registers
        // again.
        return !(savedClient == null || !"200".equals(savedClient.getStatusCode())
                || !gameCode.equals(savedClient.getGameCode())
                || !gameKey.equals(savedClient.getGameKey())
                || savedClient.getRegistrationId() == null
                || TextUtils.isEmpty(savedClient.getRegistrationId()) || !savedClient
                .getRegistrationId().equals(registrationId));
    }

    /**
     * UserIdが登録されているどうかの判別
     * 
     * @param userId 設定を判定するためのユーザID
     * @return true : UserIDが設定されている<br>
     *         false : UserIDが設定されていない
     */
    public boolean isSetUserId(String userId) {

        Client savedClient = Preference.getInstance().fetchClient();

        // True only when a saved client with status "200" holds a non-empty user ID equal to the
        // argument, so a null or empty argument always gives false.
        return !(savedClient == null || !"200".equals(savedClient.getStatusCode())
                || TextUtils.isEmpty(savedClient.getUserId()) || !savedClient.getUserId().equals(
            userId));
    }

    /**
     * setUserAgent
     * 
     * @param userAgent
     */
    public void setUserAgent(String userAgent) {
        logger.debug("GpNoti setUserAgent() userAgent=" + userAgent);
        // Null or empty values are ignored, keeping the previous user agent.
        if (!TextUtils.isEmpty(userAgent)) {
            this.userAgent = userAgent;
        }
    }

    /**
     * getUserAgent
     * 
     * @return userAgent
     */
    public String getUserAgent() {
        return this.userAgent;
    }

}
