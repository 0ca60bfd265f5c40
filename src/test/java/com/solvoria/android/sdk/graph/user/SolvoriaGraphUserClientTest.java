/*
 * Tests the older-generation graph clients against StandInServer; these take a SolvoriaManagerImpl
 * and report through SolvoriaRequestListener. signedIn(user) gets a token for the named user from
 * the authorize page and returns a manager holding it. Other test classes reuse signedIn. A photo
 * posted into a named album must be listed back by getPhotos. The older picture client must hand
 * over bytes that decode to an image of the requested width.
 */
package com.solvoria.android.sdk.graph.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaManagerImpl;
import com.solvoria.android.sdk.common.core.SolvoriaOAuthToken;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.graph.dto.Photos;
import com.solvoria.android.sdk.graph.picture.SolvoriaGraphPictureClient;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SolvoriaGraphUserClientTest {

    /** One answer of the older generation; await() runs the main looper until it has come. */
    static class Answer<T> implements SolvoriaRequestListener<T> {
        T value;
        Throwable error;
        boolean done;

        @Override
        public void onSuccess(T v) {
            value = v;
            done = true;
        }

        @Override
        public void onFailure(Throwable e) {
            error = e;
            done = true;
        }

        T await() throws InterruptedException {
            for (int i = 0; i < 250 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Unlike GraphApiTest's Answer, a failure counts as a failed assertion here, with the
            // error in the message.
            assertTrue("no answer: " + error, done && error == null);
            return value;
        }
    }

    /** A manager holding the token the stand-in's authorize page issued to user; other tests sign in through it too. */
    public static SolvoriaManagerImpl signedIn(String user) throws Exception {
        StandInServer.start();
        // The client id is fixed as "bf" here, and the user parameter names the account the server
        // signs in.
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.BASE_URL
                + "dauth/authorize?response_type=token&client_id=bf&redirect_uri=http://localhost/cb&user=" + user).openConnection();
        c.setInstanceFollowRedirects(false);
        // The tokens arrive in the fragment; moving the fragment into a query string lets
        // getQueryParameter read access_token.
        Uri redirect = Uri.parse("http://localhost/cb?" + Uri.parse(c.getHeaderField("Location")).getFragment());
        SolvoriaManagerImpl manager = new SolvoriaManagerImpl(Robolectric.buildActivity(Activity.class).setup().get());
        // Only the access token comes from the redirect; the refresh token is the fixed string
        // "r".
        manager.setOAuthToken(new SolvoriaOAuthToken(redirect.getQueryParameter("access_token"), "r", 0));
        return manager;
    }

    @Test
    public void photoPostedForAUserLandsInTheNamedAlbum() throws Exception {
        SolvoriaManagerImpl manager = signedIn("erin");
        File photo = File.createTempFile("photo", ".png");
        // Three bytes are written rather than a real image; the checks below compare only the id
        // and the name.
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        SolvoriaGraphUserClient client = new SolvoriaGraphUserClient(manager);

        Answer<String> posted = new Answer<String>();
        // Posts the file for erin with the name "beach" into the album "summer trip", the same
        // names getPhotos and the assertions use.
        client.postPhoto("erin", photo.getPath(), "beach", "summer trip", SolvoriaApiSetting.getDefault(), posted);
        String id = posted.await();
        Answer<Photos> photos = new Answer<Photos>();
        client.getPhotos("erin", "summer trip", null, null, SolvoriaApiSetting.getDefault(), photos);

        assertEquals(id, photos.await().data.get(0).id);
        // A second await returns at once, because done is already set.
        assertEquals("beach", photos.await().data.get(0).name);
    }

    @Test
    public void olderPictureClientHandsTheListenerTheImageBytes() throws Exception {
        Answer<byte[]> picture = new Answer<byte[]>() {
        };
        new SolvoriaGraphPictureClient(signedIn("erin")).getPicture("erin", 50, SolvoriaApiSetting.getDefault(), picture);

        // The arguments are evaluated left to right, so await() has filled picture.value before
        // its length is read.
        assertEquals(50, BitmapFactory.decodeByteArray(picture.await(), 0, picture.value.length).getWidth());
    }
}
