/*
 * Checks where PlaybackManager.getSeekTime lands for a dragged time, given a cell holding two
 * one-hour records set out as offsets from a fixed base second.
 */
package com.mm.android.direct.playback;

import static org.junit.Assert.assertEquals;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.mm.logic.utility.TimeUtils;
import com.mm.uc.PlayWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Where a drag on the time bar seeks to: inside a record as dragged, between records to the next one's start. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackManagerTest {
    private static final long DAY = 1767225600L;

    private static NET_RECORDFILE_INFO record(long start, long end) {
        NET_RECORDFILE_INFO info = new NET_RECORDFILE_INFO();
        // Offsets are seconds from DAY, and Date takes milliseconds, so the sum is multiplied by
        // 1000.
        info.starttime = TimeUtils.Date2NetTime(new Date((DAY + start) * 1000));
        info.endtime = TimeUtils.Date2NetTime(new Date((DAY + end) * 1000));
        return info;
    }

    @Test
    public void aSeekSnapsToTheNextRecordAndPastTheLastOneIsRefused() {
        List<NET_RECORDFILE_INFO> files = new ArrayList<NET_RECORDFILE_INFO>();
        files.add(record(3600, 7200));
        files.add(record(10800, 14400));
        PlaybackWinCell cell = new PlaybackWinCell();
        cell.setRecordfiles(files);
        PlaybackManager manager = new PlaybackManager();
        PlayWindow window = new PlayWindow(RuntimeEnvironment.getApplication(), null);
        window.init(16, 4, 0);
        manager.setPlayWindow(window);
        try {
            // 60 comes before the first record and snaps to 3600; 5000 lies inside 3600–7200 and
            // is kept; 9000 falls in the gap and snaps to 10800; 20000 is past the last end,
            // 14400, so the result is -1.
            assertEquals(DAY + 3600, manager.getSeekTime(DAY + 60, cell));
            assertEquals(DAY + 5000, manager.getSeekTime(DAY + 5000, cell));
            assertEquals(DAY + 10800, manager.getSeekTime(DAY + 9000, cell));
            assertEquals(-1, manager.getSeekTime(DAY + 20000, cell));
        } finally {
            // Runs even when an assertion fails, so the manager is always torn down.
            manager.unInit();
        }
    }
}
