package jp.melvoza.bf.activity;

import jp.melvoza.bf.R;
import jp.melvoza.game.common.foundation.analytics.FoxAnalyticsManager;
import jp.melvoza.game.common.foundation.setting.GameSetting;
import jp.melvoza.game.common.foundation.util.LogUtil;

public class SplashActivity extends jp.melvoza.game.common.foundation.activity.SplashActivity {

  /**
   * Next Activity class.
   * @return
   */
  @Override
  protected Class<? extends MainActivity> getNextActivity() {
    // The splash hands off to this app's MainActivity rather than the foundation one.
    return MainActivity.class;
  }

  /**
   * movie path of splash anim.
   * @return resource URI of the splash movie
   */
  @Override
  protected String getMoviePath() {
    // The movie is addressed by its raw resource id under this app's package.
    return "android.resource://" + getPackageName() + "/" + R.raw.movie_opening;
  }


  @Override 
  protected void processAfterOnCreate(){
    LogUtil.d("SGBFApp@ debug SplashActivity processAfterOnCreate() START");
    // FOX START: foxSendConversion()
    LogUtil.d("SGBFApp@ debug SplashActivity : FOX Start. sendConversion()");
    // The install conversion is sent before the push registration id is set, each time the splash
    // is created.
    FoxAnalyticsManager.foxSendConversion(this);
    FoxAnalyticsManager.foxSetRegistrationId(this, GameSetting.GOOGLE_SENDER_ID );
  }

  @Override 
  protected void onResume(){
    LogUtil.d("SGBFApp@ debug SplashActivity onResume() -> start");
    // The base onResume runs first. The re-engagement conversion and session start then go out on
    // every resume, not only on first launch.
    super.onResume();

    // FOX START: foxSendReengagementConversion()
    FoxAnalyticsManager.foxSendReengagementConversion(this);

    // FOX START. foxSendStartSession()
    FoxAnalyticsManager.foxSendStartSession(this);
  }

}
