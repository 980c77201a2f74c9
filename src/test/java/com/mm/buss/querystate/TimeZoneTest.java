/*
 * Reads a recorder's CFG_NTP_INFO, changes its time zone type and description, writes it and reads
 * it back. It then runs the task used after adding a device, which sets the device's zone from the
 * phone's default TimeZone and syncs its clock. The shared onRead listener and the result, read
 * and clockSet fields carry each task's outcome. run resets result to -1, waits for the background
 * work and drains the main looper before the test looks at them. The phone's default zone is
 * swapped only around TimeZoneNTPTask and restored in finally.
 */
package com.mm.buss.querystate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.company.NetSDK.CFG_NTP_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TimeZoneTest {
    /**
     * One Device shared by every task; its fields are filled at the start of the test, before any
     * task runs.
     */
    private final Device recorder = new Device();
    private CFG_NTP_INFO read;
    /**
     * -1 marks that no callback has come yet; run sets it back so a 0 from an earlier task cannot
     * pass a later assertion.
     */
    private int result = -1;
    private boolean clockSet;

    private final GetTimeZoneTask.GetTimeZoneResult onRead = new GetTimeZoneTask.GetTimeZoneResult() {
        public void OnGetTimeZoneResult(int r, CFG_NTP_INFO info) {
            result = r;
            read = info;
        }
    };

    /** As the screens start a task; its result comes on the UI thread. */
    private void run(AsyncTask<String, ?, ?> task) throws Exception {
        result = -1;
        task.execute();
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void shutDown() {
        LoginModule.instance().logOutAll();
        INetSDK.Cleanup();
    }

    @Test
    public void timeZoneIsReadChangedAndReadBackAndSetFromThePhoneAfterAdding() throws Exception {
        LoginModule.instance().init(RuntimeEnvironment.getApplication());
        recorder.setId(1);
        recorder.setDeviceType(3);
        recorder.setIp("nvr.sim.invalid");
        recorder.setPort("37777");
        recorder.setUserName("admin");
        recorder.setPassWord("admin123");

        run(new GetTimeZoneTask(recorder, onRead));
        assertEquals(0, result);
        // picked is the same object the listener stored; it is edited in place and then sent.
        CFG_NTP_INFO picked = read;
        picked.emTimeZoneType = 13;
        // Copies the 7 bytes of Beijing into the start of the description buffer; the bytes after
        // them stay as read.
        System.arraycopy("Beijing".getBytes(), 0, picked.szTimeZoneDesc, 0, 7);
        run(new SetTimeZoneTask(recorder, picked, new SetTimeZoneTask.SetTimeZoneResult() {
            public void onSetTimeZoneResult(int r) {
                result = r;
            }
        }));
        assertEquals(0, result);
        run(new GetTimeZoneTask(recorder, onRead));
        assertEquals(13, read.emTimeZoneType);
        // Compares the whole buffer, so the bytes after the copied 7 must round-trip as well.
        assertArrayEquals(picked.szTimeZoneDesc, read.szTimeZoneDesc);

        // Adding a device: clock and time zone from the phone (UTC-5 is the device's code 25), NTP on
        TimeZone phone = TimeZone.getDefault();
        // Set before the task starts so the task sees this zone. The finally restores the phone's
        // zone even if run throws.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        try {
            run(new TimeZoneNTPTask(recorder, new TimeZoneNTPTask.TimeZoneNTPSync() {
                public void timeNtpSyncResult(int timeZoneResult, boolean timeSynced) {
                    result = timeZoneResult;
                    clockSet = timeSynced;
                }
            }));
        } finally {
            TimeZone.setDefault(phone);
        }
        assertEquals(0, result);
        assertTrue(clockSet);
        run(new GetTimeZoneTask(recorder, onRead));
        // The description written earlier still reads Beijing, so the task changed the zone type
        // and bEnable but left the text.
        assertEquals(25, read.emTimeZoneType);
        assertTrue(read.bEnable);
        assertEquals("Beijing", new String(Arrays.copyOf(read.szTimeZoneDesc, 7)));
    }
}
