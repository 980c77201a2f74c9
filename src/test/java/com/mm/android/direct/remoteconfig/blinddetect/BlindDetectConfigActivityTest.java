/*
 * Checks that the video-tampering editor reached from the remote-config menu writes its enable
 * switch and a weekly period back to channel 0 of the simulated recorder. Before the screen opens,
 * the test writes a known schedule through BlindDetectModule. fetch reads the channel's
 * CFG_SHELTER_INFO through BlindDetectManager and collects the answer in got. The schedule screen
 * is not run: the test edits the week list it would receive, hands it back with receiveResult,
 * saves, waits for the toast and compares the stored config.
 */
package com.mm.android.direct.remoteconfig.blinddetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.remoteconfig.RemoteConfigMenu;
import com.mm.buss.SimDevices;
import com.mm.buss.blinddetect.BlindDetectModule;
import com.mm.buss.blinddetect.SetBlindDetectTask;
import com.mm.buss.blinddetect.GetBlindDetectTask;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlindDetectConfigActivityTest {
    /**
     * Each answer as {error, handle, alarmOutCount, info}; fetch removes index 0.
     */
    private final List<Object[]> got = new ArrayList<Object[]>();
    private Device nvr;

    private final GetBlindDetectTask.OnGetBlindDetectResultListener menu = new GetBlindDetectTask.OnGetBlindDetectResultListener() {
        public void OnGetBlindDetectResult(int error, LoginHandle handle, int alarmOutCount, CFG_SHELTER_INFO info) {
            got.add(new Object[] { error, handle, alarmOutCount, info });
        }
    };

    @Before
    public void boot() {
        SimDevices.boot();
        assertTrue(DeviceManager.instance().addDevice(SimDevices.recorder(0, "admin123")));
        nvr = DeviceManager.instance().getDeviceByID(DBHelper.instance().getSequence("devices"));
        ChannelManager.instance().insertChannelsByDid(nvr.getId(), 4, "Channel");
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    private Object[] fetch() throws InterruptedException {
        // Channel 0; the listener is passed with each call rather than registered beforehand.
        BlindDetectManager.instance().getBlindDetectConfig(nvr, 0, menu);
        SimDevices.await(got, 1);
        Object[] answer = got.remove(0);
        // A nonzero error fails here.
        assertEquals(0, answer[0]);
        return answer;
    }

    @Test
    public void switchingTamperingDetectionAndMondaysPeriodAreWrittenToTheChannel() throws InterruptedException {
        Object[] answer = fetch();
        // on the device: Sunday (its day 0) watched all day, Monday not at all
        CFG_SHELTER_INFO info = (CFG_SHELTER_INFO) answer[3];
        info.stuTimeSection[0][0].dwRecordMask = 1;
        info.stuTimeSection[0][0].nEndHour = 24;
        info.stuTimeSection[1][0].dwRecordMask = 0;
        final List<Integer> set = new ArrayList<Integer>();
        // The seeded schedule is written and acknowledged before the menu opens, so the editor
        // loads it from the device.
        BlindDetectModule.instance().setBlindDetectAsync(nvr, 0, info, new SetBlindDetectTask.OnSetBlindDetectResultListener() {
            public void OnSetBlindDetectResult(int result) {
                set.add(result);
            }
        });
        // Waits for one set answer; its value is not checked.
        SimDevices.await(set, 1);
        // Taken after the write, so the check below can expect exactly its opposite after one
        // click.
        boolean before = info.bEnable;
        // the remote-config menu's video tampering row, in the video detection group
        Intent intent = RemoteConfigMenu.open(nvr.getId()).tap(R.string.remote_video_detect,
                R.string.remote_type_video_detect_blind);
        BlindDetectConfigActivity editor = Robolectric.buildActivity(BlindDetectConfigActivity.class, intent).setup().get();

        // One click must flip bEnable, as the check against before requires.
        editor.findViewById(R.id.blind_enable_layout).performClick();
        // the schedule screen lists Monday first; its first period set to 08:00-12:00
        editor.findViewById(R.id.detect_time_layout).performClick();
        Intent toSchedule = shadowOf(editor).getNextStartedActivity();
        ArrayList<String> week = toSchedule.getStringArrayListExtra("time");
        assertTrue(week.get(0), week.get(0).startsWith("0 "));
        assertEquals("1 00:00:00-24:00:00", week.get(36));
        // Mask 1 turns the period on, from 08:00 to 12:00.
        week.set(0, "1 08:00:00-12:00:00");
        shadowOf(editor).receiveResult(toSchedule, Activity.RESULT_OK, new Intent().putStringArrayListExtra("time", week));
        editor.findViewById(R.id.title_right_image).performClick();
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(editor.getString(R.string.common_msg_save_cfg_success), ShadowToast.getTextOfLatestToast());
        CFG_SHELTER_INFO stored = (CFG_SHELTER_INFO) fetch()[3];
        assertEquals(!before, stored.bEnable);
        // The screen's Monday entry lands at device day 1, period 0, mapping its Monday-first
        // order onto the device's Sunday-first one.
        assertEquals(8, stored.stuTimeSection[1][0].nBeginHour);
        assertEquals(12, stored.stuTimeSection[1][0].nEndHour);
        // Sunday's all-day period was not touched and keeps its end at 24.
        assertEquals(24, stored.stuTimeSection[0][0].nEndHour);
    }
}
