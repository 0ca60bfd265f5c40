/*
 * Drives TrackDao's insert, select, delete and expiry methods on Robolectric's SQLite database
 * using three rows: a and b in session s1, c in session s2.
 */
package com.solvoria.android.sdk.common.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackDaoTest {

    @Test
    public void insertSelectDeleteThroughAbstractDao() {
        TrackDao dao = new TrackDao(RuntimeEnvironment.getApplication());
        long first = dao.insert(new TrackEntity("action=a", "s1"));
        dao.insert(new TrackEntity("action=b", "s1"));
        dao.insert(new TrackEntity("action=c", "s2"));

        // The second argument caps the count: three fresh rows with a limit of 2 yield two rows,
        // and the first one is the row inserted first.
        List<TrackEntity> pooled = dao.selectUnExpired(60, 2);
        assertEquals(2, pooled.size());
        assertEquals(first, pooled.get(0).getId());
        assertEquals("action=a", pooled.get(0).getQuery());
        assertEquals("s1", pooled.get(0).getSessionId());

        dao.delete(first);
        assertNull(dao.selectById(first));
        // With a deleted, b is now the oldest remaining row and comes first.
        assertEquals("action=b", dao.selectUnExpired(60, 10).get(0).getQuery());

        // Rows saved just now lie within the last minute; a border a minute ahead expires them.
        dao.deleteExpired(60);
        // Both remaining rows, b and c, survive the 60-second border.
        assertEquals(2, dao.selectAll().size());
        dao.deleteExpired(-60);
        assertEquals(0, dao.selectAll().size());
    }
}
