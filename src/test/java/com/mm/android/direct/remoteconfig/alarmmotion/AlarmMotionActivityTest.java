/*
 * Checks that the alarm-input editor reached from the remote-config menu writes the edited event
 * actions back to the simulated recorder. Setup boots the simulation, stores one recorder with
 * four channel rows and gives AlarmMotionModule a callback that records each get answer in got.
 * The test edits the screen, hands the channel chooser's and delay picker's results back with
 * receiveResult, saves and waits for the toast. fetch then reads alarm input 0 through the same
 * module, and the stored CFG_ALARMIN_INFO is compared with the edits.
 */
package com.mm.android.direct.remoteconfig.alarmmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.DelaySettingActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.remoteconfig.RemoteConfigMenu;
import com.mm.buss.SimDevices;
import com.mm.buss.alarmmotion.AlarmMotionModule;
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
public class AlarmMotionActivityTest {
    /**
     * Each get answer as {result, handle, alarmInCount, alarmOutCount, alarmInfo}; the callback
     * appends and fetch removes index 0.
     */
    private final List<Object[]> got = new ArrayList<Object[]>();
    private Device nvr;

    /** Answers as the remote-config menu (row 23) takes them. */
    private final AlarmMotionModule.AlarmMotionCallBack menu = new AlarmMotionModule.AlarmMotionCallBack() {
        // Set results are ignored; the save is checked through the toast and by reading the config
        // back.
        public void onSetAlarmInfoConfig(int result) {
        }

        public void onGetAlarmInfoConfig(int result, LoginHandle handle, Integer alarmInCount, Integer alarmOutCount,
                CFG_ALARMIN_INFO alarmInfo) {
            got.add(new Object[] { result, handle, alarmInCount, alarmOutCount, alarmInfo });
        }
    };

    @Before
    public void boot() {
        SimDevices.boot();
        assertTrue(DeviceManager.instance().addDevice(SimDevices.recorder(0, "admin123")));
        nvr = DeviceManager.instance().getDeviceByID(DBHelper.instance().getSequence("devices"));
        ChannelManager.instance().insertChannelsByDid(nvr.getId(), 4, "Channel");
        AlarmMotionModule.instance().setCallback(menu);
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    private Object[] fetch() throws InterruptedException {
        // Registered again just before the query, so the answer reaches this test's callback
        // whatever callback was set since setUp.
        AlarmMotionModule.instance().setCallback(menu);
        // Alarm input 0, whose stored values the assertions below check.
        AlarmMotionModule.instance().getAlarmMotionInfoAsync(nvr, 0);
        SimDevices.await(got, 1);
        Object[] answer = got.remove(0);
        // A result other than 0 fails here, before the config is inspected.
        assertEquals(0, answer[0]);
        return answer;
    }

    @Test
    public void theEditedActionsOfTheAlarmInputAreWrittenToTheDevice() throws InterruptedException {
        // the remote-config menu's alarm input row, in the alarm group, on a device without a flash light
        Intent intent = RemoteConfigMenu.open(nvr.getId()).tap(R.string.remote_alarm, R.string.remote_alarm_motion);
        AlarmMotionActivity activity = Robolectric.buildActivity(AlarmMotionActivity.class, intent).setup().get();

        // A visible alarm-output line and a hidden flash-light line are what this recorder's
        // answer is expected to produce.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alarmout_enable_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.flashlight_enable_layout).getVisibility());
        // One click on each line must turn recording and snapshots on, as the later checks on
        // bRecordEnable and bSnapshotEn require.
        activity.findViewById(R.id.record_enable_layout).performClick();
        activity.findViewById(R.id.snapt_layout).performClick();
        assertTrue(activity.findViewById(R.id.record_enable_btn).isSelected());
        // channels 1 and 3 recorded, chosen in the channel list
        activity.findViewById(R.id.record_channel_layout).performClick();
        // The chooser is built from the intent the editor started, and its result is delivered
        // back by hand.
        Intent toChannels = shadowOf(activity).getNextStartedActivity();
        ChannelChooseActivity channels = Robolectric.buildActivity(ChannelChooseActivity.class, toChannels).setup().get();
        ListView list = (ListView) channels.findViewById(R.id.widgets_choose_list);
        // Positions 0 and 2 are channels 1 and 3; they become record mask 0x5 (bits 0 and 2: 1 +
        // 4).
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        channels.findViewById(R.id.widgets_choose_ok).performClick();
        shadowOf(activity).receiveResult(toChannels, shadowOf(channels).getResultCode(), shadowOf(channels).getResultIntent());
        // the record delay the device holds (0 s) is below the picker's 10 s: it opens at 10 s, and OK keeps that
        activity.findViewById(R.id.record_time_layout).performClick();
        Intent toPicker = shadowOf(activity).getNextStartedActivity();
        DelaySettingActivity picker = Robolectric.buildActivity(DelaySettingActivity.class, toPicker).setup().get();
        // OK is pressed without a change, so the picker returns its opening value of 10 s.
        picker.findViewById(R.id.widgets_delay_ok).performClick();
        shadowOf(activity).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The title's right image is the save button.
        activity.findViewById(R.id.title_right_image).performClick();
        // Up to 1000 idle rounds 10 ms apart; the save answer shows a toast, which ends the wait.
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(activity.getString(R.string.common_msg_save_cfg_success), ShadowToast.getTextOfLatestToast());

        CFG_ALARMIN_INFO stored = (CFG_ALARMIN_INFO) fetch()[4];
        assertTrue(stored.stuEventHandler.bRecordEnable);
        assertTrue(stored.stuEventHandler.bSnapshotEn);
        // The alarm-output line was never clicked, so output stays off.
        assertFalse(stored.stuEventHandler.bAlarmOutEn);
        // Mask 0x5 for channels 1 and 3, chosen above.
        assertEquals(0x5, stored.stuEventHandler.dwRecordMask[0]);
        // The 10 s the picker returned.
        assertEquals(10, stored.stuEventHandler.nRecordLatch);
    }
}
