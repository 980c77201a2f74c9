/*
 * Reads a recorder channel's CFG_RECORD_INFO through RecordPlanModule and sets Monday's first time
 * section to mask 0x4 from hour 8 to hour 18. It then saves the plan and reads it again. The class
 * is both the get and the set listener, and both callbacks write the shared result field. answer
 * polls that field while draining the main looper, then clears it so the next call starts from
 * null. Reading channel 0 at the end shows the change stayed on channel 1.
 */
package com.mm.buss.recordplan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.company.NetSDK.INetSDK;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordPlanTest implements GetRecordPlanTask.OnGetRecordPlanResultListener,
        SetRecordPlanTask.OnSetRecordPlanResultListener {
    /**
     * Boxed so that null can mean no callback yet; answer resets it after each read.
     */
    private Integer result;
    private CFG_RECORD_INFO plan;

    public void OnGetRecordPlanResult(int r, CFG_RECORD_INFO recordInfo) {
        plan = recordInfo;
        result = r;
    }

    /**
     * Receives the outcome of setRecordPlanAsync.
     */
    public void OnSetMotionDetectResult(int r) {
        result = r;
    }

    /** Until the module's task has called back on the UI thread. */
    private int answer() throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 s; each round runs posted UI-thread work so the
        // callback can arrive.
        for (int i = 0; i < 1000 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Unboxing throws NullPointerException if no callback came within the limit, which fails
        // the test.
        int r = result;
        result = null;
        return r;
    }

    @After
    public void shutDown() {
        LoginModule.instance().logOutAll();
        INetSDK.Cleanup();
    }

    @Test
    public void planOfAChannelIsReadChangedAndReadBack() throws Exception {
        LoginModule.instance().init(RuntimeEnvironment.getApplication());
        Device recorder = new Device();
        recorder.setId(1);
        recorder.setDeviceType(3);
        recorder.setIp("nvr.sim.invalid");
        recorder.setPort("37777");
        recorder.setUserName("admin");
        recorder.setPassWord("admin123");

        RecordPlanModule.instance().getRecordPlanAsync(recorder, 1, this);
        assertEquals(0, answer());
        // Index [1][0] is the first section of day 1, which starts with mask 0.
        assertEquals(0, plan.stuTimeSection[1][0].dwRecordMask);
        // As the editor saves: Monday (device day 1) records normally 08:00-18:00
        CFG_TIME_SECTION monday = plan.stuTimeSection[1][0];
        monday.dwRecordMask = 0x4;
        monday.nBeginHour = 8;
        monday.nEndHour = 18;
        // Sends back the same plan object that was read, with only Monday's first section edited.
        RecordPlanModule.instance().setRecordPlanAsync(recorder, 1, plan, this);
        assertEquals(0, answer());

        RecordPlanModule.instance().getRecordPlanAsync(recorder, 1, this);
        assertEquals(0, answer());
        assertEquals(0x4, plan.stuTimeSection[1][0].dwRecordMask);
        assertEquals(8, plan.stuTimeSection[1][0].nBeginHour);
        assertEquals(18, plan.stuTimeSection[1][0].nEndHour);
        // Day 0 is still at mask 0, so only the edited day changed.
        assertEquals(0, plan.stuTimeSection[0][0].dwRecordMask);
        RecordPlanModule.instance().getRecordPlanAsync(recorder, 0, this);
        assertEquals(0, answer());
        assertEquals(0, plan.stuTimeSection[1][0].dwRecordMask);
    }
}
