/*
 * Checks that an image registered through MelvozaApiProfileImageClient comes back from getImages
 * as the first listed image. That image must be flagged "1" as the main one and carry the same
 * Melvoza id as the registration. The upload is a temporary .png file holding 1234 zero bytes,
 * passed by its path.
 */
package com.solvoria.android.sdk.melvoza.profile.image;

import static org.junit.Assert.assertEquals;

import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaManagerImpl;
import com.solvoria.android.sdk.graph.user.SolvoriaGraphUserClientTest;
import com.solvoria.android.sdk.melvoza.Result;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MelvozaApiProfileImageClientTest {

    @Test
    public void registeredImageIsListedAsTheMainOne() throws Exception {
        SolvoriaManagerImpl manager = SolvoriaGraphUserClientTest.signedIn("portrait-owner");
        MelvozaApiProfileImageClient client = new MelvozaApiProfileImageClient(manager);
        File file = File.createTempFile("face", ".png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[1234]);
        // The stream is closed before registImage runs, so all 1234 bytes are in the file it reads
        // by path.
        out.close();

        Result<RegistImageResult> registered = new Result<RegistImageResult>();
        client.registImage("1", "face.png", file.getPath(), SolvoriaApiSetting.getDefault(), registered);
        Result<GetImagesResult> images = new Result<GetImagesResult>();
        client.getImages(SolvoriaApiSetting.getDefault(), images);

        ProfileImageDto listed = images.get().getProfileImages().get(0);
        // The picture id from the registration must equal the listed one, which ties the list
        // entry to this upload.
        assertEquals(registered.get().getProfileImage().getPictureId(), listed.getPictureId());
        assertEquals("1", listed.getMainFlag());
        assertEquals(registered.get().getMelvozaId(), images.get().getMelvozaId());
    }
}
