/*
 * Runs the Graph API wrappers against StandInServer as user "dave". Before each test, signIn
 * resets the Solvoria singleton, requests the authorize URL without following its redirect, and
 * stores the tokens found in the redirect's fragment. Graph.api() calls then go out with that
 * token. Async calls report through Answer, whose await() idles the main looper until a callback
 * has fired; executeSync calls block instead. The tests cover the profile, 401 with no token or an
 * unissued one, posting then listing an album, picture size, and likes.
 */
package com.solvoria.android.sdk.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.solvoria.android.sdk.common.OAuthToken;
import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.dto.GraphObject;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.graph.dto.Album;
import com.solvoria.android.sdk.graph.dto.Albums;
import com.solvoria.android.sdk.graph.dto.User;
import com.solvoria.android.sdk.graph.dto.Users;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GraphApiTest {

    /** One async answer; await() runs the main looper until it has come. */
    static class Answer<T> implements AsyncResponseListener<T> {
        T value;
        HttpRequestException error;
        /**
         * Set by either callback, so "no answer yet" stays distinct from a success whose value is
         * null.
         */
        boolean done;

        @Override
        public void onSuccess(T v) {
            value = v;
            done = true;
        }

        @Override
        public void onFailure(HttpRequestException e) {
            error = e;
            done = true;
        }

        Answer<T> await() throws InterruptedException {
            // Up to 250 rounds of 20 ms, about 5 seconds; idle() runs callbacks posted to the main
            // looper.
            for (int i = 0; i < 250 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Only the arrival of an answer is asserted, not success, so callers read value or
            // error themselves.
            assertTrue("no answer", done);
            return this;
        }
    }

    /** Signs "dave" in at the stand-in's authorize page and keeps the token it redirects with. */
    @Before
    public void signIn() throws Exception {
        StandInServer.start();
        // The previous instance is destroyed before create so each test starts from a new
        // Solvoria.
        Solvoria.destroy();
        Solvoria.create(RuntimeEnvironment.getApplication());
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.BASE_URL + "dauth/authorize?response_type=token"
                + "&client_id=" + Solvoria.oAuth().getClientId() + "&redirect_uri=http://localhost/cb&user=dave").openConnection();
        c.setInstanceFollowRedirects(false);
        // With response_type=token the tokens come back in the URL fragment; putting that fragment
        // after "?" on a dummy URL lets getQueryParameter read access_token and refresh_token.
        Uri redirect = Uri.parse("http://localhost/cb?" + Uri.parse(c.getHeaderField("Location")).getFragment());
        Solvoria.oAuth().setOAuthToken(new OAuthToken(redirect.getQueryParameter("access_token"),
                redirect.getQueryParameter("refresh_token"), 0));
    }

    @Test
    public void getMeFillsTheUser() throws Exception {
        Answer<User> me = new Answer<User>();
        Graph.api().user().getMe().executeAsync(me);

        User user = me.await().value;
        assertEquals("dave", user.id);
        assertEquals("dave", user.name);
        assertEquals("JP", user.location.country);
        assertNotNull(user.time.create);
        // The server records which client the user came through, and that matches the client id
        // used in signIn.
        assertEquals(Solvoria.oAuth().getClientId(), user.via.id);
    }

    @Test
    public void getMeWithoutATokenOrWithOneNobodyIssuedFails() throws Exception {
        // With the token deleted, the first call goes out with no token at all.
        Solvoria.oAuth().deleteOAuthToken();
        Answer<User> me = new Answer<User>();
        Graph.api().user().getMe().executeAsync(me);
        assertEquals(401, me.await().error.getHttpStatusCode());

        // A token-shaped string the server never issued must be rejected with 401 just like a
        // missing one.
        Solvoria.oAuth().setOAuthToken(new OAuthToken("0123456789abcdef0123456789abcdef", "r", 0));
        Answer<User> forged = new Answer<User>();
        Graph.api().user().getMe().executeAsync(forged);
        assertEquals(401, forged.await().error.getHttpStatusCode());
    }

    @Test
    public void postedAlbumIsListed() throws Exception {
        Album album = new Album();
        album.name = "trip";
        album.privacy = "everyone";
        GraphObject posted = Graph.api().user().me().postAlbum(album).executeSync();

        // limit(100) keeps the new album within one page; the last entry is taken as the one just
        // posted.
        Albums albums = Graph.api().user().me().getAlbums().limit(100).executeSync();
        Album listed = albums.data.get(albums.data.size() - 1);
        assertEquals(posted.id, listed.id);
        assertEquals("trip", listed.name);
        // type and the creator id are filled in by the server, not by the posted Album.
        assertEquals("album", listed.type);
        assertEquals("dave", listed.changes.create.id);
    }

    @Test
    public void pictureIsABitmapOfTheAskedSize() throws Exception {
        Answer<Bitmap> picture = new Answer<Bitmap>();
        // Asks for dave's picture at size 50; the listener receives a decoded Bitmap, checked
        // below to be 50 by 50.
        Graph.api().picture().get("dave", 50).executeAsync(picture);

        Bitmap bitmap = picture.await().value;
        assertEquals(50, bitmap.getWidth());
        assertEquals(50, bitmap.getHeight());
    }

    @Test
    public void likeIsPutAndListed() throws Exception {
        // put answers true on success, and dave then appears first among the likers.
        assertTrue(Graph.api().like().put("dave").executeSync());

        Users likers = Graph.api().like().get("dave").executeSync();
        assertEquals("dave", likers.data.get(0).id);
    }
}
