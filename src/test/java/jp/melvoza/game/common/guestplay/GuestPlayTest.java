/*
 * Exercises GuestPlay against StandInServer's AGP routes. firstStart registers a new guest before
 * each test. The callback records 200 for each success and the status code for each failure in
 * results, and await waits until results holds a given count. AgpRoutes.GUESTS maps each guest id
 * to the user it was converted to, and the mapping is empty before conversion.
 */
package jp.melvoza.game.common.guestplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AgpRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GuestPlayTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> results = new ArrayList<Integer>();
    /**
     * Both outcomes go into one list, so a test checks the whole sequence of results at once.
     */
    private final GuestPlayInterface callback = new GuestPlayInterface() {
        @Override
        public void onSuccess() {
            results.add(200);
        }

        @Override
        public void onFailure(int statusCode) {
            results.add(statusCode);
        }
    };

    private void await(int count) throws InterruptedException {
        // Up to 400 polls 25 ms apart, about 10 seconds; each poll idles the main looper so
        // callbacks posted there get delivered.
        for (int i = 0; i < 400 && results.size() < count; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** First start with guest play on, as the game screen does it. */
    @Before
    public void firstStart() throws Exception {
        StandInServer.start();
        // CookieSyncManager.getInstance throws until createInstance has been called.
        CookieSyncManager.createInstance(context);
        // Ensures this is a first start, with no active guest id stored yet.
        assertFalse(GuestPlay.hasActiveGuestId(context));
        GuestPlay.registerGuest(context, callback);
        await(1);
    }

    @Test
    public void firstStartRegistersAGuestWithCookiesForTheGuestPage() {
        String guestId = GuestPlay.getGuestId(context);
        assertEquals(Arrays.asList(200), results);
        assertTrue(GuestPlay.hasActiveGuestId(context));
        // An empty string means the guest is registered but not yet converted.
        assertEquals("", AgpRoutes.GUESTS.get(guestId));

        GuestPlay.setGuestCookie(context);
        String cookies = CookieManager.getInstance().getCookie(GuestPlay.getGuestPlayUrl());
        // Both cookies must be set for the guest play URL, with gameAuthId equal to auth- followed
        // by the guest id.
        assertTrue(cookies, cookies.contains("guestId=" + guestId) && cookies.contains("gameAuthId=auth-" + guestId));
    }

    @Test
    public void aConvertedGuestIsFinishedAndNoLongerChecksIn() throws Exception {
        String guestId = GuestPlay.getGuestId(context);
        GuestPlay.convertGuestToRegularUser(context, "as42", callback);
        await(2);
        assertEquals("as42", AgpRoutes.GUESTS.get(guestId));
        // finishGuestPlay clears the active guest, so the later login is refused.
        GuestPlay.finishGuestPlay(context);
        assertFalse(GuestPlay.hasActiveGuestId(context));

        GuestPlay.loginGuest(context, callback);
        await(3);
        // Registration and conversion succeed; the login after finishing gets 401.
        assertEquals(Arrays.asList(200, 200, 401), results);
    }
}
