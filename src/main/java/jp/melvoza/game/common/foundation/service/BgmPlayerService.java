/*
 * Plays the game's background music as a service that is both started and bound. Each start intent
 * names an optional intro resource and a main resource. The intro plays once, then the main track
 * takes over and loops unless told not to. A new track normally fades the current one out in 0.1
 * steps every 150 ms, and only then does startBGM load the ids stored last. Bound clients reach
 * the instance through LocalBinder to set the volume, run a timed volume fade with a callback, or
 * stop playback. Both fade kinds share one handler and the isFadeOut flag, and the last set volume
 * is kept in the BgmVolumeManager singleton so each new track starts at it.
 */
package jp.melvoza.game.common.foundation.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;

import jp.melvoza.game.common.foundation.manager.BgmVolumeManager;
import jp.melvoza.game.common.foundation.util.LogUtil;

public class BgmPlayerService extends Service {
    /**
     * Intent extra keys read by onStartCommand; the two resource keys carry raw resource ids, and
     * a missing one reads as -1.
     */
    public static final String BGM_JSON_ID = "jp.melvoza.game.common.foundation.service.bgm.json.id";
    public static final String BGM_RES_ID_MAIN = "jp.melvoza.game.common.foundation.service.bgm.res.id.main";
    public static final String BGM_RES_ID_INTRO = "jp.melvoza.game.common.foundation.service.bgm.res.id.intro";
    public static final String BGM_LOOP = "jp.melvoza.game.common.foundation.service.bgm.loop";
    public static final String BGM_VOLUME = "jp.melvoza.game.common.foundation.service.bgm.volume";
    public static final String BGM_FADE = "jp.melvoza.game.common.foundation.service.bgm.fade";

    /**
     * Picks the player that fade steps act on: PLAY_INTRO and PLAY_MAIN select the intro or main
     * player, and PLAY_NON makes fade steps touch neither.
     */
    private enum PlayStatus {
        PLAY_NON,
        PLAY_INTRO,
        PLAY_MAIN
    }

    private PlayStatus mPlayStatus = PlayStatus.PLAY_NON;
    private MediaPlayer mIntroBgmPlayer;
    private MediaPlayer mMainBgmPlayer;
    private Handler mFadeOutHandler;
    /**
     * Id from the last accepted start request; it stays -1 until one arrives, or becomes -1 when
     * the request had no BGM_JSON_ID.
     */
    int currentJsonBgmId = -1;
    /**
     * Raw resource ids of the track to play next; -1 in resIntroID means the main track plays
     * alone.
     */
    int resIntroID = 0;
    int resMainID = 0;
    /**
     * True while either kind of fade is scheduled; fadeOut and startFade both refuse to begin
     * while it is set.
     */
    private Boolean isFadeOut = false;
    /**
     * Set only for a track fade-out, which tells onStartCommand that a running fade will start the
     * next track itself.
     */
    private boolean isTrackFadeOut = false;
    private Handler mainPlayHandler = null;
    private boolean isLoop = true;
    /**
     * Level the last volume fade reached and the start point of the next startFade. It is read
     * once from the manager when the service object is created, and only startFade updates it, so
     * setBgmVolume does not move it.
     */
    private float currentFadeVolume = BgmVolumeManager.getInstance().getVolume();

    /**
     * Tick interval in milliseconds for both fade loops.
     */
    private static final int LOOP_DELAY = 150;

    public int getCurrentBgmJsonId() {
        return currentJsonBgmId;
    }

    @Override
    public boolean stopService(Intent name) {
        LogUtil.d("Foundation@ debug BgmPlayerService  -> stopService()");
        return super.stopService(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d("Foundation@ debug BgmPlayerService  -> onCreate()");
        mIntroBgmPlayer = new MediaPlayer();
        mMainBgmPlayer = new MediaPlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a system restart of the sticky service; with no track to play,
        // the service stops itself.
        if (intent == null) {
            stopSelf();
        } else {
            LogUtil.d("Foundation@ debug BgmPlayerService  -> onStartCommand()");
            int _bgmJsonId = intent.getIntExtra(BGM_JSON_ID, -1);
            int _resIntroID = intent.getIntExtra(BGM_RES_ID_INTRO, -1);
            int _resMainID = intent.getIntExtra(BGM_RES_ID_MAIN, -1);
            boolean _isLoop = intent.getBooleanExtra(BGM_LOOP, true);
            boolean needsFade = intent.getBooleanExtra(BGM_FADE, true);

            LogUtil.d("Foundation@ debug BgmPlayerService onStartCommand() volume : " + BgmVolumeManager.getInstance().getVolume());

            // BGM がない
            if (_resIntroID == -1 && _resMainID == -1) {
                LogUtil.d("Foundation@ debug BgmPlayerService onStartCommand() There is no bgm.");
            } else {
                // The ids go into fields before the start path is chosen, because startBGM and a
                // running fade read the fields, not the intent.
                currentJsonBgmId = _bgmJsonId;
                resIntroID = _resIntroID;
                resMainID = _resMainID;
                isLoop = _isLoop;

                // A new track fades the current one out unless nothing plays yet or BGM_FADE is false.
                if (mPlayStatus == PlayStatus.PLAY_NON || !needsFade) {
                    // 再生中BGMない場合、フェードなしの場合
                    LogUtil.d("Foundation@ debug BgmPlayerService onStartCommand() startBGM()");
                    startBGM();
                } else {
                    // フェードアウトさせる
                    LogUtil.d("Foundation@ debug BgmPlayerService onStartCommand() fadeout");
                    // While a track fade-out is running, a new request only updates the ids; the
                    // running fade then starts whichever track was stored last. A volume fade does
                    // not start tracks, so the new track starts at once.
                    if (!isFadeOut) {
                        fadeOut();
                    } else if (!isTrackFadeOut) {
                        startBGM();
                    }
                }
            }
        }
        // START_STICKY_COMPATIBILITY asks the system to recreate the service after it is killed,
        // which is why a null intent is handled above.
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onDestroy() {
        LogUtil.d("Foundation@ debug BgmPlayerService  -> onDestroy()");
        // Each player is stopped if playing and then released, and pending runnables are removed
        // from both handlers.
        if (mIntroBgmPlayer != null) {
            if (mIntroBgmPlayer.isPlaying()) {
                mIntroBgmPlayer.stop();
            }
            mIntroBgmPlayer.release();
        }
        if (mMainBgmPlayer != null) {
            if (mMainBgmPlayer.isPlaying()) {
                mMainBgmPlayer.stop();
            }
            mMainBgmPlayer.release();
        }
        if (mainPlayHandler != null) {
            mainPlayHandler.removeMessages(0);
            mainPlayHandler = null;
        }
        if (mFadeOutHandler != null) {
            isFadeOut = false;
            mFadeOutHandler.removeMessages(0);
            mFadeOutHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d("Foundation@ debug BgmPlayerService  -> onBind()");
        // Each bind returns a new LocalBinder, but every binder hands back this same service
        // instance.
        return new LocalBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.d("Foundation@ debug BgmPlayerService  -> onUnbind()");
        return super.onUnbind(intent);
    }

    /**
     * バインダークラス.
     */
    public class LocalBinder extends Binder {
        /**
         * サービスを取得.
         */
        public BgmPlayerService getService() {
            return BgmPlayerService.this;
        }
    }

    /**
     * BGM を再生させる。
     */
    private void startBGM() {
        LogUtil.d("Foundation@ debug BgmPlayerService startBGM() volume : " + BgmVolumeManager.getInstance().getVolume());

        // Both players are reset first because MediaPlayer accepts setDataSource only in its idle
        // state, and a player may still hold the previous track.
        if (mIntroBgmPlayer != null) {
            mIntroBgmPlayer.reset();
        }
        if (mMainBgmPlayer != null) {
            mMainBgmPlayer.reset();
        }

        if (resIntroID == -1) {
            // Mainのみ再生
            startBgmOnlyMain();
        } else {
            // IntroとMainのBGM再生
            try {
                // Tracks load from android.resource URIs built from the package name and raw id,
                // and prepare() blocks until each is ready; an IOException is swallowed, leaving
                // that player unprepared.
                Uri introUri = Uri.parse("android.resource://" + getPackageName() + "/" + resIntroID);
                mIntroBgmPlayer.setDataSource(this, introUri);
                mIntroBgmPlayer.prepare();

                Uri mainUri = Uri.parse("android.resource://" + getPackageName() + "/" + resMainID);
                mMainBgmPlayer.setDataSource(this, mainUri);
                mMainBgmPlayer.prepare();
            } catch (IOException e) {
            }
            // The intro always plays once; only the main track follows isLoop.
            mIntroBgmPlayer.setLooping(false);
            mMainBgmPlayer.setLooping(isLoop);
            setMediaPlayerVolume(mIntroBgmPlayer, BgmVolumeManager.getInstance().getVolume());
            setMediaPlayerVolume(mMainBgmPlayer, BgmVolumeManager.getInstance().getVolume());

            mIntroBgmPlayer.start();
            mPlayStatus = PlayStatus.PLAY_INTRO;

            // The main track is scheduled 50 ms before the intro ends; with a 4000 ms intro, main
            // starts 3950 ms after the intro begins.
            int duration = mIntroBgmPlayer.getDuration();

            // A handler left by an earlier start is cleared and replaced, so that request's
            // main-track start is dropped.
            if (mainPlayHandler != null) {
                mainPlayHandler.removeMessages(0);
                mainPlayHandler = null;
            }
            mainPlayHandler = new Handler();
            mainPlayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("Foundation@ debug BgmPlayerService startBGM() mainPlayHandler run() volume : " + BgmVolumeManager.getInstance().getVolume());
                    // Status becomes PLAY_MAIN only here, so fades act on the intro player until
                    // this runnable fires; the stored volume is applied again at that moment.
                    mMainBgmPlayer.start();
                    setMediaPlayerVolume(mMainBgmPlayer, BgmVolumeManager.getInstance().getVolume());
                    mPlayStatus = PlayStatus.PLAY_MAIN;
                }
            }, duration - 50);
        }
    }

    /**
     * ジングルなしで、メインのBGMだけを再生させる
     */
    private void startBgmOnlyMain() {
        try {
            Uri mainUri = Uri.parse("android.resource://" + getPackageName() + "/" + resMainID);
            mMainBgmPlayer.setDataSource(this, mainUri);
            mMainBgmPlayer.prepare();
        } catch (IOException e) {
        }
        // seekTo(0) puts playback at the start before the looping flag and the volume are set.
        mMainBgmPlayer.seekTo(0);
        mMainBgmPlayer.setLooping(isLoop);
        setMediaPlayerVolume(mMainBgmPlayer, BgmVolumeManager.getInstance().getVolume());
        mMainBgmPlayer.start();
        mPlayStatus = PlayStatus.PLAY_MAIN;
    }

    /**
     * Fade out　して、次のBGMを再生
     */
    private void fadeOut() {
        // toVolume starts at the stored volume and drops by 0.1 on each 150 ms tick. From 1.0 it
        // falls below zero after about eleven ticks, roughly 1.6 s, and then startBGM plays
        // whichever ids are stored at that moment.
        if (!isFadeOut) {
            LogUtil.d("Foundation@ debug BgmPlayerService fadeOut() START");
            isTrackFadeOut = true;
            if (mFadeOutHandler == null) {
                mFadeOutHandler = new Handler();
            }
            isFadeOut = true;
            mFadeOutHandler.postDelayed(new Runnable() {
                // Read once when the runnable is created, so volume changes during the fade do not
                // restart the ramp.
                float toVolume = BgmVolumeManager.getInstance().getVolume();

                @Override
                public void run() {
                    LogUtil.d("Foundation@ debug BgmPlayerService fadeOut() run() toVolume=" + toVolume);
                    isFadeOut = true;
                    toVolume -= 0.1f;
                    // Status is read on every tick, so if the scheduled main start fires mid-fade,
                    // the remaining steps act on the main player.
                    if (mPlayStatus == PlayStatus.PLAY_INTRO) {
                        setMediaPlayerFade(mIntroBgmPlayer, toVolume);
                    } else if (mPlayStatus == PlayStatus.PLAY_MAIN) {
                        setMediaPlayerFade(mMainBgmPlayer, toVolume);
                    }

                    if (toVolume < 0) {
                        if (isFadeOut) {
                            // Both flags are cleared only after startBGM, so start requests made
                            // during the fade keep deferring to it.
                            startBGM();
                            isTrackFadeOut = false;
                            isFadeOut = false;
                        }
                    } else {
                        mFadeOutHandler.postDelayed(this, LOOP_DELAY);
                    }
                }
            }, LOOP_DELAY);
        }
    }

    /**
     * Ramps the current player from currentFadeVolume to vol over time seconds, then posts
     * callback on a new Handler. The step count is time*1000/150 rounded down plus one: time 1.5
     * gives 11 steps, so a fade from 1.0 to 0.0 drops about 0.0909 every 150 ms. While any fade
     * runs, the call is ignored and callback is never posted.
     */
    private void startFade(final float vol, final float time, final Runnable callback) {
        if (!isFadeOut) {
            LogUtil.d("Foundation@ debug BgmPlayerService startFade() ");
            if (mFadeOutHandler == null) {
                mFadeOutHandler = new Handler();
            }
            isFadeOut = true;
            mFadeOutHandler.postDelayed(new Runnable() {
                float toVolume = currentFadeVolume;
                float volDiff = toVolume - vol;
                int loop = ((int)(time * 1000.0f / LOOP_DELAY)) + 1;
                // For a fade-in volDiff is negative, so subtracting downVol raises the volume;
                // with time 0 there is one step, and the target is reached on the first tick.
                float downVol = volDiff / loop;
                boolean isFadeIn = (toVolume < vol);

                @Override
                public void run() {
                    isFadeOut = true;
                    toVolume -= downVol;
                    LogUtil.d("Foundation@ debug BgmPlayerService startFade() mFadeOutHandler run() toVolume : " +
                            toVolume + ", currentFadeVolume : " + currentFadeVolume + ", downVol : " + downVol);
                    // The values are equal only when downVol is zero, as when vol already equals
                    // the current level; then nothing is set and callback runs on the first tick.
                    if (toVolume != currentFadeVolume) {
                        // The step that would pass vol is clamped to it, so the ramp never
                        // overshoots the target.
                        if (isFadeIn && toVolume > vol) {
                            toVolume = vol;
                        } else if (!isFadeIn && toVolume < vol) {
                            toVolume = vol;
                        }

                        // Kept as the start point for the next startFade; fades never change the
                        // BgmVolumeManager value.
                        currentFadeVolume = toVolume;

                        if (mPlayStatus == PlayStatus.PLAY_INTRO) {
                            setMediaPlayerFade(mIntroBgmPlayer, toVolume);
                        } else if (mPlayStatus == PlayStatus.PLAY_MAIN) {
                            setMediaPlayerFade(mMainBgmPlayer, toVolume);
                        }

                        if (isFadeIn) {
                            LogUtil.d("Foundation@ debug BgmPlayerService startFade() FADE IN : " + toVolume);
                            if (toVolume >= vol) {
                                if (isFadeOut) {
                                    isFadeOut = false;
                                    new Handler().post(callback);
                                }
                            } else {
                                mFadeOutHandler.postDelayed(this, LOOP_DELAY);
                            }
                        } else {
                            LogUtil.d("Foundation@ debug BgmPlayerService startFade() FADE IN : " + toVolume);
                            if (toVolume <= vol) {
                                if (isFadeOut) {
                                    isFadeOut = false;
                                    new Handler().post(callback);
                                }
                            } else {
                                mFadeOutHandler.postDelayed(this, LOOP_DELAY);
                            }
                        }
                    } else {
                        isFadeOut = false;
                        new Handler().post(callback);
                    }
                }
            }, LOOP_DELAY);
        }
    }

    /**
     * Sets both players at once and, through setMediaPlayerVolume, records the level that new
     * tracks start at.
     */
    public void setBgmVolume(float toVolume) {
        if (mIntroBgmPlayer != null) {
            setMediaPlayerVolume(mIntroBgmPlayer, toVolume);
        }
        if (mMainBgmPlayer != null) {
            setMediaPlayerVolume(mMainBgmPlayer, toVolume);
        }
    }

    /**
     * MediaPlayer の volume を 設定する。
     *
     * @param mediaPlayer
     * @param volume
     */
    private void setMediaPlayerVolume(MediaPlayer mediaPlayer, float volume) {
        LogUtil.d("Foundation@ debug BgmPlayerService setMediaPlayerVolume() volume = " + volume);

        if (volume != BgmVolumeManager.getInstance().getVolume()) {
            // 最後に設定されたvolumeを把握しておく。
            BgmVolumeManager.getInstance().setVolume(volume);
        }
        mediaPlayer.setVolume(volume, volume);
    }

    /**
     * Sets a player's level without recording it, so fade steps leave the stored volume alone and
     * the next track starts at the level in use before the fade.
     */
    private void setMediaPlayerFade(MediaPlayer mediaPlayer, float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    /**
     * Public entry for bound clients; it calls startFade directly, so the same step rule applies,
     * and so does the ignored call during a running fade.
     */
    public void bgmFadeControll(final float vol, final float time, final Runnable callback) {
        LogUtil.d("Foundation@ debug BgmPlayerService bgmFadeControll() toVolume : " + vol + ", fadeTime" + time);
        // ボリュームをフェードさせる。
        startFade(vol, time, callback);
    }

    /**
     * Cancels a pending main-track start and stops both players without releasing them, so a later
     * startBGM can reset and reuse them. With PLAY_NON set, the next start request plays at once
     * without a fade, and fade ticks no longer touch a player.
     */
    public void stopBgm() {
        LogUtil.d("Foundation@ debug BgmPlayerService stopBgm()");
        if (mainPlayHandler != null) {
            mainPlayHandler.removeCallbacksAndMessages(null);
            mainPlayHandler = null;
        }
        mPlayStatus = PlayStatus.PLAY_NON;
        if (mIntroBgmPlayer != null && mIntroBgmPlayer.isPlaying()) {
            mIntroBgmPlayer.stop();
        }
        if (mMainBgmPlayer != null && mMainBgmPlayer.isPlaying()) {
            mMainBgmPlayer.stop();
        }
    }
}
