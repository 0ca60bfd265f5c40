/*
 * Wraps the GpNoti notification client in one process-wide object. initialize prepares the
 * saved-user store and configures GpNoti from the game settings. registDevice restores a saved
 * user ID before registering with the sender ID. setUserTag sends four user tags and saves them.
 * delaySetFirstTag polls every 500 ms until GpNoti reports the given user ID as set, then sends
 * the daily boot and login counters, the launch event and the tags, so setContextForSendEvent must
 * be called before that poll succeeds.
 */
package jp.melvoza.game.common.foundation.gpnoti;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.Config;

import jp.melvoza.game.common.foundation.setting.GamePlatformSetting;
import jp.melvoza.game.common.foundation.setting.GameSetting;
import jp.melvoza.game.common.foundation.util.LogUtil;
import jp.melvoza.game.common.gpnoti.GpNoti;
import jp.melvoza.game.common.gpnoti.model.Environment;

public class GpNotiApi {
	/**
	 * Created eagerly with the private constructor, so every caller shares the same state below.
	 */
	private static final GpNotiApi instance = new GpNotiApi();
	/**
	 * Selects both the GpNoti environment (development or production) and GpNoti's own debug flag
	 * in initialize.
	 */
	private static final boolean isDebug = Config.IS_DEBUG;
	
	/**
	 * Passed to GpNotiSendEvent from the delayed runnable, so it has to be set before that
	 * runnable finds the user ID.
	 */
	private Context sendEventContext;
	private boolean initialized = false;
	
	private GpNotiUserPreference userPreference;
	/**
	 * The dl_ fields hold the arguments of the latest delaySetFirstTag call; a pending runnable
	 * reads them when it fires, so a later call changes what it sends.
	 */
	private String dl_asUserId;
	private String dl_birthday;
	private String dl_gender;
	private String dl_locale;
	Handler mHandler;
	/**
	 * counter and isExecuted are shared by every delaySetFirstTag call on this singleton;
	 * isExecuted stops the tags from being sent more than once.
	 */
	int counter = 0;
	boolean isExecuted = false;
	
	private GpNotiApi() {
	}
	
	public static GpNotiApi getInstance() {
		return instance;
	}
	
	public void initialize(Context context) {
		LogUtil.d("Foundation@ debug GpNotiApi initialize()");
		
		// ユーザー情報保存用のPreferenceを準備
		userPreference = new GpNotiUserPreference();
		// getUserPreference and setUserTag both check for null, so before this line reads return
		// "" and saves are skipped.
		userPreference.initSharedPreferences(context);
		
		// GamePlatformSetting.java / GameSetting.javaのGPN設定で初期化
		if(!"".equals(GameSetting.GP_NOTI_GAME_CODE)){
			GpNoti.getInstance().initialize(context,
					GamePlatformSetting.GP_NOTI_API_URL,
                    GameSetting.GP_NOTI_GAME_CODE,
                    GameSetting.GP_NOTI_GAME_KEY,
                    GameSetting.GP_NOTI_GAME_SECRET,
					(isDebug ? Environment.development : Environment.production),
					isDebug);
		}else{
			LogUtil.d("Foundation@ debug GpNotiApi initialize(): GameCode is not set.");
		}
		
		setUserAgent(Solvoria.getUserAgent());
		
		initialized = true;
	}
	
	public boolean isInitialized() {
		return initialized;
	}
	
	public void setUserAgent(String userAgent) {
		GpNoti.getInstance().setUserAgent(userAgent);
	}
	
	public void registDevice() {
		LogUtil.d("Foundation@ debug GpNotiApi registDevice()");
		
		// ユーザーID未設定なら保存済みのIDを設定
		if(TextUtils.isEmpty(GpNoti.getInstance().getUserId())) {
			if("".equals(getUserPreference(GpNotiUserPreference.PREF_KEY_ASUSERID))){
				LogUtil.d("Foundation@ debug GpNotiApi registDevice() : UserID is not set.");
			}else{
				setUserId(getUserPreference(GpNotiUserPreference.PREF_KEY_ASUSERID));
				LogUtil.d("Foundation@ debug GpNotiApi registDevice() : UserID is setted.");
			}
		}
		GpNoti.getInstance().register(GameSetting.GOOGLE_SENDER_ID);
	}
	
	public void setUserId(final String userId) {
		LogUtil.d("Foundation@ debug GpNotiApi setUserId()");
		GpNoti.getInstance().setUserId(userId);
	}
	
	/**
	 * 起動イベント(Launch Android)を送信します。
	 */
	public void firstBootProcess() {
		LogUtil.d("Foundation@ debug GpNotiApi firstBootProcess()");
		
		GpNoti.getInstance().trackEvent("Launch Android");
	}
	
	/**
	 * ユーザーIDと紐づくユーザー属性を登録・更新します。
	 * @param ofUserId asユーザーID
	 * @param ofBirthday 誕生日情報
	 * @param ofGender 性別
	 * @param ofLocale 地域
	 */
	public void setUserTag(final String ofUserId, final String ofBirthday, final String ofGender, final String ofLocale) {
		// Tags are sent even when userPreference is null; in that case they are not saved and
		// registDevice cannot restore the ID later.
		LogUtil.d("Foundation@ debug GpNotiApi setUserTag()");
		
		// ユーザータグ設定
		GpNoti.getInstance().setTag("ASUSERID", ofUserId);
		GpNoti.getInstance().setTag("BIRTHDAY", ofBirthday);
		GpNoti.getInstance().setTag("GENDER", ofGender);
		GpNoti.getInstance().setTag("LOCALE", ofLocale);
		
		if(userPreference != null) {
			userPreference.saveUserPreference(ofUserId, ofBirthday, ofGender, ofLocale);
		}
	}
	
	/**
	 * 遅延実行する設定
	 * @param ofUserId asユーザーID
	 * @param ofBirthday 誕生日情報
	 * @param ofGender 性別
	 * @param ofLocale 地域
	 */
	public void delaySetFirstTag(final String ofUserId, final String ofBirthday, final String ofGender, final String ofLocale) {
		LogUtil.d("Foundation@ debug GpNotiApi delaySetFirstTag()");
		dl_asUserId = ofUserId;
		dl_birthday = ofBirthday;
		dl_gender = ofGender;
		dl_locale = ofLocale;
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, and the runnable runs there.
		mHandler = new Handler();
		mHandler.postDelayed( new Runnable() {
			@Override
			public void run() {
				// ユーザーIDが設定されるまで待つ(最大5回まで再試行)
				if(!isExecuted){
					// First run is 500 ms after the call; each miss reposts and adds one, so
					// checks happen at 500, 1000, 1500, 2000 and 2500 ms, and the run at 3000 ms
					// (counter 5) does nothing.
					if(counter < 5){
						// Counters go first, then the launch event, then the tags.
						if(GpNoti.getInstance().isSetUserId(dl_asUserId)){
							GpNotiSendEvent.lastBoot(sendEventContext);
							GpNotiSendEvent.lastLogin(sendEventContext);
							
							// Launch Androidの送信
							firstBootProcess();
							// ユーザータグの送信
							setUserTag(dl_asUserId, dl_birthday, dl_gender, dl_locale);
							
							isExecuted = true;
						}else{
							// 未設定なら500ms後に再試行
							mHandler.postDelayed(this, 500);
							counter++;
						}
					}
				}
            }
        }, 500);
	}
	
	/**
	 * Returns "" before initialize, or when the key was never saved.
	 */
	public String getUserPreference(final String prefKey) {
		return userPreference == null ? "" : userPreference.getUserPreference(prefKey);
	}
	
	public void setContextForSendEvent(Context context) {
		sendEventContext = context;
	}
}
