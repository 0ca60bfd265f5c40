/*
 * Checks the game screen's sidebar and its background music. start builds MainActivity. playPage
 * registers 2000 ms media for four raw tracks, records every MediaPlayer created from then on, and
 * starts and binds the BgmPlayerService for the intent that carries the expected BGM id. The
 * players list keeps creation order, and the tests read index 0 as the intro and index 1 as the
 * main track. The switch from intro to main track is driven by idling the main looper by 2
 * seconds, not by waiting in real time.
 */
package jp.melvoza.game.common.foundation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import jp.melvoza.bf.R;
import jp.melvoza.game.common.foundation.manager.BgmVolumeManager;
import jp.melvoza.game.common.foundation.service.BgmPlayerService;
import jp.melvoza.game.common.foundation.widget.SideBarCellView;

@RunWith(RobolectricTestRunner.class)
public class SideBarAndBgmTest {
    /**
     * Shadows of each MediaPlayer created after playPage sets the create listener, in creation
     * order; JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    private static MainActivity start() {
        return Robolectric.buildActivity(jp.melvoza.bf.activity.MainActivity.class).setup().get();
    }

    /** The BGM service, playing what the game screen asked it to play for the page. */
    private ServiceController<BgmPlayerService> playPage(MainActivity main, String url, int bgmJsonId) {
        Application app = RuntimeEnvironment.getApplication();
        // MediaInfo(2000, 0) gives each track a 2000 ms duration, so idling the looper 2 seconds
        // lets an intro run to its end.
        for (int raw : new int[] {R.raw.bgm_theme_intro, R.raw.bgm_theme_main, R.raw.bgm_raid_intro, R.raw.bgm_raid_main}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + raw)),
                    new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        // Indices start from the first player created after this point.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Loading the page makes the screen start services; the loop drops started-service intents
        // until one carries the expected BGM_JSON_ID, and ends in a NullPointerException if none
        // does.
        shadowOf(main.webView).getWebViewClient().onPageStarted(main.webView, url, null);
        Intent play;
        do {
            play = shadowOf(app).getNextStartedService();
        } while (play.getIntExtra(BgmPlayerService.BGM_JSON_ID, -1) != bgmJsonId);
        // create plus startCommand(0, 1) makes the service play; registering its binder afterwards
        // makes any game screen built later bind to this same instance.
        ServiceController<BgmPlayerService> service = Robolectric.buildService(BgmPlayerService.class, play).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BgmPlayerService.class),
                service.get().onBind(play));
        return service;
    }

    @Test
    public void theSidebarOpensFromTheHeaderListsItsCellsAndACellOpensItsPage() {
        MainActivity main = start();
        main.findViewById(R.id.sidebarButton).performClick();
        assertTrue(main.isOpenSideBar);
        View sideBar = main.findViewById(R.id.sideBarView);
        assertEquals(View.VISIBLE, sideBar.getVisibility());

        // sidebar.json's six cells carry the ids 0..5
        SideBarCellView quest = sideBar.findViewById(2);
        assertEquals("http://localhost:18080/game/quest", quest.getUrl());
        // The six cells stop at id 5, so id 6 finds nothing.
        assertEquals(null, sideBar.findViewById(6));
        // Clicking a cell closes the sidebar and loads the cell's URL in the main WebView.
        quest.performClick();
        assertFalse(main.isOpenSideBar);
        assertEquals("http://localhost:18080/game/quest", shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void aPageListedInBgmJsonStartsItsIntroThenItsMainTrack() {
        MainActivity main = start();
        // The quest page asks for BGM id 1, which creates the intro player first and the
        // main-track player second.
        playPage(main, "http://localhost:18080/game/quest", 1);
        ShadowMediaPlayer intro = players.get(0);
        ShadowMediaPlayer mainTrack = players.get(1);
        assertEquals(ShadowMediaPlayer.State.STARTED, intro.getState());
        assertNotEquals(ShadowMediaPlayer.State.STARTED, mainTrack.getState());
        // Advancing 2 seconds lets the 2000 ms intro end, and only then does the main track start.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(ShadowMediaPlayer.State.STARTED, mainTrack.getState());
    }

    @Test
    public void turningBgmOffStopsThePlayerAndTheVolumeBarSetsTheStoredVolume() {
        MainActivity main = start();
        // The home page asks for BGM id 0.
        playPage(main, "http://localhost:18080/game/home", 0);
        // a game screen bound to the playing service
        main = start();
        // Idling runs the pending bind so the new screen is connected to the service before its
        // controls are used.
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        View sideBar = main.findViewById(R.id.sideBarView);

        // Setting progress 70 of 100 gives volume 0.7 in BgmVolumeManager.
        SeekBar volumeBar = sideBar.findViewById(104).findViewById(R.id.sidebarSoundVolumeSeekBar);
        volumeBar.setProgress(70);
        assertEquals(0.7f, BgmVolumeManager.getInstance().getVolume(), 0.001f);
        // the bar fills to its level and shows its thumb
        assertEquals(7000, ((LayerDrawable) volumeBar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress).getLevel());
        assertTrue(volumeBar.getThumb().getIntrinsicWidth() > 0);

        View bgmSwitch = sideBar.findViewById(103).findViewById(R.id.sidebarBgmSwitch);
        // Selected means BGM is on; one click deselects it and stops the intro player.
        assertTrue(bgmSwitch.isSelected());
        bgmSwitch.performClick();
        assertFalse(bgmSwitch.isSelected());
        assertEquals(ShadowMediaPlayer.State.STOPPED, players.get(0).getState());
        // the intro's pending switch to the main track goes with it
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // players.get(1) is the main track created for the home page.
        assertNotEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }
}
