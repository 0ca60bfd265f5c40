/*
 * Posts a theme and an entry under that theme as "blog-writer". It then lists entries through a
 * second client whose manager signed in again as the same user. The first entry of that list must
 * be the posted one, with its title and theme id.
 */
package com.solvoria.android.sdk.melvoza.blog;

import static org.junit.Assert.assertEquals;

import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.graph.user.SolvoriaGraphUserClientTest;
import com.solvoria.android.sdk.melvoza.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MelvozaApiBlogClientTest {

    @Test
    public void postedEntryIsListedBackWithItsThemeAfterSigningInAgain() throws Exception {
        MelvozaApiBlogClient client = new MelvozaApiBlogClient(SolvoriaGraphUserClientTest.signedIn("blog-writer"));

        Result<ThemeDto> theme = new Result<ThemeDto>();
        client.postTheme("diary", SolvoriaApiSetting.getDefault(), theme);
        Result<PostEntryResult> posted = new Result<PostEntryResult>();
        // theme.get() waits for the theme to be created, so its id is known before the entry is
        // posted.
        client.postEntry("<p>first day</p>", "0", theme.get().getThemeId(), "Day 1", "0", null, SolvoriaApiSetting.getDefault(), posted);
        // Waits for the post to finish before the list is requested, so the list can include the
        // entry.
        posted.get();
        Result<GetEntryListResult> list = new Result<GetEntryListResult>();
        // A new sign-in and a new client, so the entry must come back from the server for that
        // user rather than from the first client.
        new MelvozaApiBlogClient(SolvoriaGraphUserClientTest.signedIn("blog-writer")).getEntryList(null, SolvoriaApiSetting.getDefault(), list);

        EntryDto entry = list.get().getEntryList().get(0);
        // Each get() after the first returns the stored value at once.
        assertEquals(posted.get().getEntryId(), entry.getEntryId());
        assertEquals("Day 1", entry.getTitle());
        assertEquals(theme.get().getThemeId(), entry.getThemeId());
    }
}
