package com.solvoria.android.sdk.melvoza.blog;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaManagerImpl;
import com.solvoria.android.sdk.common.core.SolvoriaOAuthToken;
import com.solvoria.android.sdk.melvoza.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MelvozaApiBlogClientTest {

    @Test
    public void postedEntryIsListedBackWithItsTheme() throws Exception {
        StandInServer.start();
        SolvoriaManagerImpl manager = new SolvoriaManagerImpl(RuntimeEnvironment.getApplication());
        manager.setOAuthToken(new SolvoriaOAuthToken("blog-writer", "r", System.currentTimeMillis() + 3600000L));
        MelvozaApiBlogClient client = new MelvozaApiBlogClient(manager);

        Result<ThemeDto> theme = new Result<ThemeDto>();
        client.postTheme("diary", SolvoriaApiSetting.getDefault(), theme);
        Result<PostEntryResult> posted = new Result<PostEntryResult>();
        client.postEntry("<p>first day</p>", "0", theme.get().getThemeId(), "Day 1", "0", null, SolvoriaApiSetting.getDefault(), posted);
        Result<GetEntryListResult> list = new Result<GetEntryListResult>();
        client.getEntryList(null, SolvoriaApiSetting.getDefault(), list);

        EntryDto entry = list.get().getEntryList().get(0);
        assertEquals(posted.get().getEntryId(), entry.getEntryId());
        assertEquals("Day 1", entry.getTitle());
        assertEquals(theme.get().getThemeId(), entry.getThemeId());
    }
}
