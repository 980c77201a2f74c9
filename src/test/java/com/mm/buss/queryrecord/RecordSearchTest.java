/*
 * Checks the record search a playback window uses. A phone database holds one recorder with four
 * channels, and QueryRecordFileByTypeTask is run for whole days of May 2024 on the first channel.
 * The class is itself the result listener, storing the error code, window index and file list in
 * fields that each search overwrites. search blocks on the task with a 10 s limit and then drains
 * the main looper so the posted result reaches the listener. shutDown logs out, cleans up the SDK
 * and closes the database.
 */
package com.mm.buss.queryrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.TimeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecordSearchTest implements QueryRecordFileByTypeTask.OnQueryRecordResultByTypeListener {
    /**
     * Overwritten by each callback and never reset, so each assertion reads the values of the most
     * recent search.
     */
    private int result;
    private int window;
    private List<NET_RECORDFILE_INFO> files;

    public void onQueryRecordResultByType(int r, int windowIndex, Device device, Channel channel,
            List<NET_RECORDFILE_INFO> found, int streamType, int recordType, boolean queryType) {
        result = r;
        window = windowIndex;
        files = found;
    }

    /** As PlaybackManager.addChannel opens a channel's records in a window. */
    private void search(int channelId, int day, int recordType) throws Exception {
        Channel channel = ChannelManager.instance().getChannelByID(channelId);
        Device device = DeviceManager.instance().getDeviceByChannelID(channelId);
        // Window 2, and a range from 00:00:00 to 23:59:59 of the given day. The record type passed
        // is -1 for the searches expecting the day's file and 2 for the one expecting none.
        QueryRecordFileByTypeTask task = new QueryRecordFileByTypeTask(2, device, channel,
                TimeUtils.toNetTime(2024, 5, day, 0, 0, 0), TimeUtils.toNetTime(2024, 5, day, 23, 59, 59),
                recordType, this, true);
        task.execute();
        // Waits only for the background part; the result callback is posted to the main looper,
        // which is why the next line drains it.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void shutDown() {
        LoginModule.instance().logOutAll();
        INetSDK.Cleanup();
        DBHelper.instance().close();
    }

    @Test
    public void recordsOfADayAreFoundAndAnEmptyDayOrTypeGivesNoRecord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DBHelper.instance().init(app);
        DBHelper.instance().initDataBase(app, DBHelper.DB_TYPE.PHONE);
        LoginModule.instance().init(app);
        Device recorder = new Device();
        recorder.setDeviceName("Hall");
        recorder.setDeviceType(3);
        recorder.setIp("NVR.SIM.INVALID");
        recorder.setPort("37777");
        recorder.setUserName("admin");
        recorder.setPassWord("admin123");
        DeviceManager.instance().addDevice(recorder);
        // Read right after the insert, the devices sequence is the id just given to the recorder.
        int id = DBHelper.instance().getSequence("devices");
        // Four channels named from prefix CH; channel number 0 is the first, and its row id is
        // what each search uses.
        ChannelManager.instance().insertChannelsByDid(id, 4, "CH");
        int first = ChannelManager.instance().getChannelByDIDAndNum(id, 0).getId();

        search(first, 1, -1);
        assertEquals(0, result);
        assertEquals(2, window);
        // Day 1 holds a single file that starts in hour 8 and ends at minute 30.
        assertEquals(1, files.size());
        assertEquals(8, files.get(0).starttime.dwHour);
        assertEquals(30, files.get(0).endtime.dwMinute);

        // Day 2 has no file; the error is NET_NO_RECORD_FOUND, and the list passed is empty rather
        // than null.
        search(first, 2, -1);
        assertEquals(ErrorHelper.NET_NO_RECORD_FOUND, result);
        assertTrue(files.isEmpty());
        // Day 1 again, but with record type 2, finds nothing, so the type filter takes part in the
        // search.
        search(first, 1, 2);
        assertEquals(ErrorHelper.NET_NO_RECORD_FOUND, result);
    }
}
