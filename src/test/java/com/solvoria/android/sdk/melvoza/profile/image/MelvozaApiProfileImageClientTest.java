package com.solvoria.android.sdk.melvoza.profile.image;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaManagerImpl;
import com.solvoria.android.sdk.common.core.SolvoriaOAuthToken;
import com.solvoria.android.sdk.melvoza.Result;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MelvozaApiProfileImageClientTest {

    @Test
    public void registeredImageIsListedAsTheMainOne() throws Exception {
        StandInServer.start();
        SolvoriaManagerImpl manager = new SolvoriaManagerImpl(RuntimeEnvironment.getApplication());
        manager.setOAuthToken(new SolvoriaOAuthToken("portrait-owner", "r", System.currentTimeMillis() + 3600000L));
        MelvozaApiProfileImageClient client = new MelvozaApiProfileImageClient(manager);
        File file = File.createTempFile("face", ".png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[1234]);
        out.close();

        Result<RegistImageResult> registered = new Result<RegistImageResult>();
        client.registImage("1", "face.png", file.getPath(), SolvoriaApiSetting.getDefault(), registered);
        Result<GetImagesResult> images = new Result<GetImagesResult>();
        client.getImages(SolvoriaApiSetting.getDefault(), images);

        ProfileImageDto listed = images.get().getProfileImages().get(0);
        assertEquals(registered.get().getProfileImage().getPictureId(), listed.getPictureId());
        assertEquals("1", listed.getMainFlag());
        assertEquals(registered.get().getMelvozaId(), images.get().getMelvozaId());
    }
}
