/*
 * Checks that posting two entries through MelvozaApiNowClient puts the newer one first in the
 * timeline. A user is signed in through SolvoriaGraphUserClientTest.signedIn, each post's Result
 * is read before the next call, and the timeline is then fetched with the default setting.
 */
package com.solvoria.android.sdk.melvoza.now;

import static org.junit.Assert.assertEquals;

import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaManagerImpl;
import com.solvoria.android.sdk.graph.user.SolvoriaGraphUserClientTest;
import com.solvoria.android.sdk.melvoza.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MelvozaApiNowClientTest {

    @Test
    public void postedNowLeadsTheTimeline() throws Exception {
        SolvoriaManagerImpl manager = SolvoriaGraphUserClientTest.signedIn("now-poster");
        MelvozaApiNowClient client = new MelvozaApiNowClient(manager);
        SolvoriaApiSetting setting = SolvoriaApiSetting.getDefault();

        Result<Void> first = new Result<Void>();
        client.postNow("good morning", null, "1", setting, first);
        // The first post's result is read before the second post is sent, so the two posts go out
        // in order, which the newest-first assertions below depend on.
        first.get();
        Result<Void> second = new Result<Void>();
        client.postNow("lunch time", null, "1", setting, second);
        second.get();
        Result<GetTimelineListResult> timeline = new Result<GetTimelineListResult>();
        client.getTimelineList("10", null, setting, timeline);

        // Two posts were made, so the total is 2; index 0 holds the later "lunch time" entry and
        // index 1 the earlier one.
        assertEquals(Integer.valueOf(2), timeline.get().getTotalCount());
        assertEquals("lunch time", timeline.get().getEntryList().get(0).getEntryText());
        assertEquals("good morning", timeline.get().getEntryList().get(1).getEntryText());
    }
}
