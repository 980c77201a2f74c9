/*
 * End-to-end Robolectric test of MotionDetectConfigActivity against a simulated recorder with four
 * channels. fetch reads channel 0's motion config through MotionDetectManager; the listener queues
 * each answer in got, and fetch checks its error code. The test takes a snapshot first, then opens
 * the editor from the remote-config menu. It toggles enable and recording, picks a sensitivity,
 * and hands back an edited schedule and a painted grid as results of the child screens. It then
 * saves and compares a second fetch with the snapshot.
 */
package com.mm.android.direct.remoteconfig.motiondetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.NumberPicker;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmssphone.DelaySettingActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.remoteconfig.RemoteConfigMenu;
import com.mm.buss.SimDevices;
import com.mm.buss.motiondetect.GetMotionDetectTask;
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

/** The motion detection editor from the remote-config menu: what it edits lands in the channel's config. */
@RunWith(RobolectricTestRunner.class)
public class MotionDetectConfigActivityTest {
    /**
     * Each entry holds the listener's arguments in order (error, handle, alarmOutCount, info);
     * fetch checks index 0 and callers read index 3.
     */
    private final List<Object[]> got = new ArrayList<Object[]>();
    private Device nvr;

    private final GetMotionDetectTask.OnGetMotionDetectResultListener menu = new GetMotionDetectTask.OnGetMotionDetectResultListener() {
        public void OnGetMotionDetectResult(int error, LoginHandle handle, int alarmOutCount, CFG_MOTION_INFO info) {
            got.add(new Object[] { error, handle, alarmOutCount, info });
        }
    };

    @Before
    public void boot() {
        SimDevices.boot();
        assertTrue(DeviceManager.instance().addDevice(SimDevices.recorder(0, "admin123")));
        nvr = DeviceManager.instance().getDeviceByID(DBHelper.instance().getSequence("devices"));
        // Four channels are stored, but every fetch and edit here works on channel 0.
        ChannelManager.instance().insertChannelsByDid(nvr.getId(), 4, "Channel");
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    private Object[] fetch() throws InterruptedException {
        MotionDetectManager.instance().getMotionDetectConfig(nvr, 0, menu);
        SimDevices.await(got, 1);
        Object[] answer = got.remove(0);
        // Error code 0 is the only answer fetch accepts; anything else fails the test before the
        // config is used.
        assertEquals(0, answer[0]);
        return answer;
    }

    @Test
    public void enableScheduleSensitivityRegionAndRecordingAreSavedToTheChannel() throws InterruptedException {
        // The snapshot lets the toggled flags be checked as negations of their starting values,
        // whatever the simulator starts with.
        CFG_MOTION_INFO before = (CFG_MOTION_INFO) fetch()[3];
        // the remote-config menu's motion detection row
        Intent intent = RemoteConfigMenu.open(nvr.getId()).tap(R.string.remote_type_video_detect_motion);
        MotionDetectConfigActivity editor = Robolectric.buildActivity(MotionDetectConfigActivity.class, intent).setup().get();

        editor.findViewById(R.id.motion_enable_layout).performClick();
        editor.findViewById(R.id.record_enable_layout).performClick();
        // sensitivity 4, picked in the number picker
        editor.findViewById(R.id.level_layout).performClick();
        Intent toPicker = shadowOf(editor).getNextStartedActivity();
        DelaySettingActivity picker = Robolectric.buildActivity(DelaySettingActivity.class, toPicker).setup().get();
        ((NumberPicker) picker.findViewById(R.id.widgets_delay_picker)).setValue(4);
        picker.findViewById(R.id.widgets_delay_ok).performClick();
        shadowOf(editor).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // the schedule screen lists Monday first: its first period set to 08:00-12:00
        editor.findViewById(R.id.detect_time_layout).performClick();
        Intent toSchedule = shadowOf(editor).getNextStartedActivity();
        // The schedule screen is never built: its intent's "time" list is edited in place and
        // returned as its result.
        ArrayList<String> week = toSchedule.getStringArrayListExtra("time");
        // List entry 0 is Monday and ends up in stuTimeSection[1][0] on the device, so 08 and 12
        // are checked there as begin and end hours.
        week.set(0, "1 08:00:00-12:00:00");
        shadowOf(editor).receiveResult(toSchedule, Activity.RESULT_OK, new Intent().putStringArrayListExtra("time", week));

        editor.findViewById(R.id.region_layout).performClick();
        Intent toGrid = shadowOf(editor).getNextStartedActivity();
        // Fails early if the region row did not start the grid screen.
        assertNotNull(toGrid);
        DetectAreaActivity grid = Robolectric.buildActivity(DetectAreaActivity.class, toGrid).setup().get();
        View cells = grid.findViewById(R.id.detect_area_view);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10.5f * cells.getWidth() / 32,
                7.5f * cells.getHeight() / 32, 0);
        cells.dispatchTouchEvent(down);
        grid.findViewById(R.id.title_right_image).performClick();
        // The grid's own result intent is passed on, as the schedule's was, since Robolectric does
        // not route results by itself.
        shadowOf(editor).receiveResult(toGrid, Activity.RESULT_OK, shadowOf(grid).getResultIntent());

        editor.findViewById(R.id.title_right_image).performClick();
        // Polls up to about 10 s, running main-looper work, until the save posts a toast.
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(editor.getString(R.string.common_msg_save_cfg_success), ShadowToast.getTextOfLatestToast());
        // A fresh fetch reads what the device now stores, not what the editor holds.
        CFG_MOTION_INFO stored = (CFG_MOTION_INFO) fetch()[3];
        assertEquals(1, stored.byRegion[7][10]);
        assertEquals(!before.bEnable, stored.bEnable);
        assertEquals(!before.stuEventHandler.bRecordEnable, stored.stuEventHandler.bRecordEnable);
        // Sensitivity is read from the first region in region mode and from nSenseLevel otherwise,
        // so the test passes in either mode.
        assertEquals(4, stored.abDetectRegion ? stored.stuRegion[0].nSenseLevel : stored.nSenseLevel);
        assertEquals(8, stored.stuTimeSection[1][0].nBeginHour);
        assertEquals(12, stored.stuTimeSection[1][0].nEndHour);
    }
}
