/*
 * Exercises the motion-detect module against the recorder from SimDevices. It reads a channel's
 * CFG_MOTION_INFO, writes changed fields back, then flips the enable flag and the record-on-motion
 * flag through two narrower calls and reads again. Every asynchronous call reports through a
 * listener that appends its arguments to the shared got list. The test waits on that list with
 * SimDevices.await before asserting. got is cleared before each call, so index 0 is the error of
 * the call just made, and boot and shutDown bracket each test.
 */
package com.mm.buss.motiondetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.SimDevices;
import com.mm.db.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MotionDetectTest {
    /**
     * Shared sink for callback arguments; every call clears it first, so positions 0 to 2 belong
     * to the call just made.
     */
    private final List<Object> got = new ArrayList<Object>();
    private final Device nvr = SimDevices.recorder(1, "admin123");

    @Before
    public void boot() {
        SimDevices.boot();
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    /** What the motion-detect screen gets for a channel (MotionDetectManager.getMotionDetectConfig). */
    private CFG_MOTION_INFO read(int channel) throws InterruptedException {
        // Clearing first keeps a stale error or info from an earlier call from satisfying the
        // await below.
        got.clear();
        MotionDetectModule.instance().getMotionDetectAsync(nvr, channel,
                new GetMotionDetectTask.OnGetMotionDetectResultListener() {
                    public void OnGetMotionDetectResult(int error, LoginHandle handle, int alarmOut, CFG_MOTION_INFO info) {
                        got.add(error);
                        got.add(alarmOut);
                        got.add(info);
                    }
                });
        // Waits until got holds the three values the listener adds: error, alarmOut and info, in
        // that order.
        SimDevices.await(got, 3);
        assertEquals(0, got.get(0));
        // Every read through this helper requires alarmOut to equal 2 as well as an error of 0.
        assertEquals(2, got.get(1));
        return (CFG_MOTION_INFO) got.get(2);
    }

    @Test
    public void aChannelsMotionDetectIsReadChangedAndReadBack() throws InterruptedException {
        CFG_MOTION_INFO info = read(1);
        // The channel starts disabled, so the later assertFalse on back.bEnable shows that the
        // enable-only call overwrote the true written here.
        assertFalse(info.bEnable);
        info.bEnable = true;
        info.nSenseLevel = 5;
        info.byRegion[3][4] = 1;
        info.stuTimeSection[2][0].nEndHour = 12;
        got.clear();
        MotionDetectModule.instance().setMotionDetectAsync(nvr, 1, info, new SetMotionDetectTask.OnSetMotionDetectResultListener() {
            public void OnSetMotionDetectResult(int error) {
                got.add(error);
            }
        });
        SimDevices.await(got, 1);
        assertEquals(0, got.get(0));

        // the preview's switch changes only the enable flag; the device-add flow only record-on-motion
        got.clear();
        // Passes false for the enable flag; the read that follows shows bEnable false while the
        // sense level, region and schedule written above are kept.
        MotionDetectModule.instance().getAndSetMotionDetectConfigAsync(nvr, 1, false,
                new GetAndSetMotionDetectTask.OnGetAndSetMotionDetectResultListener() {
                    public void OnGetAndSetMotionDetectResult(int error, boolean enable) {
                        got.add(error);
                    }
                });
        SimDevices.await(got, 1);
        assertEquals(0, got.get(0));
        got.clear();
        // Run as a plain task rather than through the module; its error is collected so await can
        // return, but it is not asserted.
        new SetMotionRecordEnableTask(nvr, 1, true, new SetMotionRecordEnableTask.SetMotionRecordEnableResult() {
            public void SetMotionRecordEnableCallback(int error, boolean enable) {
                got.add(error);
            }
        }).execute();
        SimDevices.await(got, 1);

        CFG_MOTION_INFO back = read(1);
        assertFalse(back.bEnable);
        assertTrue(back.stuEventHandler.bRecordEnable);
        assertEquals(5, back.nSenseLevel);
        assertEquals(1, back.byRegion[3][4]);
        assertEquals(12, back.stuTimeSection[2][0].nEndHour);
        // Channel 0 was never written, so its sense level of 0 shows the set on channel 1 did not
        // spill onto another channel.
        assertEquals(0, read(0).nSenseLevel);
    }
}
