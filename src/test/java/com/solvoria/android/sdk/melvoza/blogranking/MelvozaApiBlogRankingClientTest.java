/*
 * Runs MelvozaApiBlogRankingClient for a newly signed-in user. Before any post the ranking has no
 * genre-1 rank. After one entry is posted and read twice, the ranking names the user with genre-1
 * rank "1", and the summary reports an access count of "2". The Melvoza id is read from the login
 * profile first because both ranking calls take it.
 */
package com.solvoria.android.sdk.melvoza.blogranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaManagerImpl;
import com.solvoria.android.sdk.graph.user.SolvoriaGraphUserClientTest;
import com.solvoria.android.sdk.melvoza.Result;
import com.solvoria.android.sdk.melvoza.blog.GetEntryResult;
import com.solvoria.android.sdk.melvoza.blog.MelvozaApiBlogClient;
import com.solvoria.android.sdk.melvoza.blog.PostEntryResult;
import com.solvoria.android.sdk.melvoza.user.MelvozaApiUserClient;
import com.solvoria.android.sdk.melvoza.user.ProfileDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MelvozaApiBlogRankingClientTest {

    @Test
    public void rankingAppearsOncePostedAndSummaryCountsReads() throws Exception {
        SolvoriaManagerImpl manager = SolvoriaGraphUserClientTest.signedIn("ranked-blogger");
        SolvoriaApiSetting setting = SolvoriaApiSetting.getDefault();
        MelvozaApiBlogRankingClient client = new MelvozaApiBlogRankingClient(manager);
        MelvozaApiBlogClient blog = new MelvozaApiBlogClient(manager);
        Result<ProfileDto> me = new Result<ProfileDto>();
        new MelvozaApiUserClient(manager).getLoginUserProfile(setting, me);
        // get() blocks until the profile has arrived, so melvozaId is set before the ranking calls
        // use it.
        String melvozaId = me.get().getMelvozaId();

        Result<GetBlogRankingResult> before = new Result<GetBlogRankingResult>();
        client.getRanking(melvozaId, setting, before);
        // Without any entry the user has no genre-1 rank yet.
        assertNull(before.get().getRanking().getGenre1Rank());

        Result<PostEntryResult> posted = new Result<PostEntryResult>();
        blog.postEntry("text", "0", null, "ranked", "0", null, setting, posted);
        // Two reads, each finished through get() before the next starts, account for the access
        // count of "2" asserted below.
        for (int i = 0; i < 2; i++) {
            Result<GetEntryResult> read = new Result<GetEntryResult>();
            // posted.get() waits for the post only on the first pass and returns the stored result
            // after that.
            blog.getEntry(posted.get().getEntryId(), setting, read);
            assertEquals("ranked", read.get().getTitle());
        }
        Result<GetBlogRankingResult> after = new Result<GetBlogRankingResult>();
        client.getRanking(melvozaId, setting, after);
        Result<GetSummaryResult> summary = new Result<GetSummaryResult>();
        // The "7" argument comes back as the summary's day value checked below.
        client.getSummary(melvozaId, "2026-12-12", "7", setting, summary);

        assertEquals(melvozaId, after.get().getRanking().getMelvozaId());
        assertEquals("1", after.get().getRanking().getGenre1Rank());
        assertEquals("2", summary.get().getSummary().getAccessCount());
        assertEquals("7", summary.get().getSummary().getDay());
    }
}
