/*
 * Robolectric test that edits the record plan of the recorder's second channel and checks that
 * only the intended day changes on the device. boot starts the simulator, stores a recorder with
 * four channels, and writes a plan to channel index 1 that records only on day 0. It waits for the
 * set result before any test runs. The test picks that channel in ChannelChooseActivity, opens
 * RecordPlanSettingActivity from the viewer, and turns on two record types in Monday's first
 * period. After saving it reads the plan back with onDevice and checks Monday, day 0 and day 6.
 */
package com.mm.android.direct.remoteconfig.recordplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.android.direct.devicemanager.FromAppStart;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.remoteconfig.RemoteConfigMenu;
import com.mm.buss.SimDevices;
import com.mm.buss.recordplan.GetRecordPlanTask;
import com.mm.buss.recordplan.RecordPlanModule;
import com.mm.buss.recordplan.SetRecordPlanTask;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordPlanConfigActivityTest {
    private Device nvr;

    @Before
    public void boot() throws InterruptedException {
        SimDevices.boot();
        assertTrue(DeviceManager.instance().addDevice(SimDevices.recorder(0, "admin123")));
        nvr = DeviceManager.instance().getDeviceByID(DBHelper.instance().getSequence("devices"));
        // Four channels are stored, so list item 1 in the chooser exists and is the channel whose
        // plan boot writes.
        ChannelManager.instance().insertChannelsByDid(nvr.getId(), 4, "Channel");
        // channel 2 of the recorder records all Sunday (the device's day 0), and on no other day
        CFG_RECORD_INFO plan = new CFG_RECORD_INFO();
        // Day 0, first period: mask 0x4 with end hour 24. Every other day is left as a new
        // CFG_RECORD_INFO creates it.
        plan.stuTimeSection[0][0].dwRecordMask = 0x4;
        plan.stuTimeSection[0][0].nEndHour = 24;
        // Final so the anonymous listener can add to it; the set result is read from index 0 once
        // it arrives.
        final List<Integer> set = new ArrayList<Integer>();
        RecordPlanModule.instance().setRecordPlanAsync(nvr, 1, plan, new SetRecordPlanTask.OnSetRecordPlanResultListener() {
            public void OnSetMotionDetectResult(int result) {
                set.add(result);
            }
        });
        SimDevices.await(set, 1);
        // Unboxed to int so the check compares numbers; 0 is the only accepted result.
        assertEquals(0, (int) set.get(0));
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    /**
     * Builds a fresh list per call, so reads share no state with each other or with boot.
     */
    private CFG_RECORD_INFO onDevice(int channel) throws InterruptedException {
        final List<CFG_RECORD_INFO> got = new ArrayList<CFG_RECORD_INFO>();
        RecordPlanModule.instance().getRecordPlanAsync(nvr, channel, new GetRecordPlanTask.OnGetRecordPlanResultListener() {
            public void OnGetRecordPlanResult(int result, CFG_RECORD_INFO info) {
                got.add(info);
            }
        });
        SimDevices.await(got, 1);
        return got.get(0);
    }

    /** Another channel picked in the viewer, Monday's first period set to normal and alarm recording, saved. */
    @Test
    public void anotherChannelsPlanIsEditedOnTheRightDayWithEveryRecordType() throws InterruptedException {
        RemoteConfigMenu menu = RemoteConfigMenu.open(nvr.getId());
        Intent toViewer = menu.tap(R.string.remote_type_storage_time);
        RecordPlanConfigActivity viewer = Robolectric.buildActivity(RecordPlanConfigActivity.class, toViewer).setup().get();

        viewer.findViewById(R.id.channel_choose_layout).performClick();
        Intent toChooser = shadowOf(viewer).getNextStartedActivity();
        FromAppStart.assertScreen(ChannelChooseActivity.class, toChooser);
        ChannelChooseActivity chooser = Robolectric.buildActivity(ChannelChooseActivity.class, toChooser).setup().get();
        shadowOf((ListView) chooser.findViewById(R.id.widgets_choose_list)).performItemClick(1);
        // The chooser's result is delivered by hand, as Robolectric does not route it between
        // separately built activities.
        shadowOf(viewer).receiveResult(toChooser, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The loop runs at least 100 rounds (about 1 s) even if the label already reads
        // "Channel2", then stops once it does. It is capped at 1000 rounds, about 10 s.
        for (int i = 0; i < 1000 && !"Channel2".equals(((TextView) viewer.findViewById(R.id.channel_choose_text)).getText().toString())
                || i < 100; i++) {
            FromAppStart.idle();
            Thread.sleep(10);
        }

        viewer.findViewById(R.id.title_right_image).performClick();
        Intent toEditor = shadowOf(viewer).getNextStartedActivity();
        FromAppStart.assertScreen(RecordPlanSettingActivity.class, toEditor);
        // The editor gets the zero-based index 1 of the chosen channel, the same channel boot
        // wrote to.
        assertEquals(1, toEditor.getIntExtra("channelNum", -1));
        RecordPlanSettingActivity editor = Robolectric.buildActivity(RecordPlanSettingActivity.class, toEditor).setup().get();
        // The editor opens on Monday.
        assertEquals("Mon", ((TextView) editor.findViewById(R.id.detect_date)).getText().toString());
        // Monday records nothing on this channel
        assertEquals(0, ((CFG_RECORD_INFO) toEditor.getSerializableExtra("time")).stuTimeSection[0][0].dwRecordMask);
        editor.findViewById(R.id.time1_normal).performClick();
        editor.findViewById(R.id.time1_alarm).performClick();
        // Clears any earlier toast so the wait below ends only on this save's toast.
        ShadowToast.reset();
        editor.findViewById(R.id.title_right_image).performClick();
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            FromAppStart.idle();
            Thread.sleep(10);
        }
        assertEquals(editor.getString(R.string.common_msg_save_cfg_success), ShadowToast.getTextOfLatestToast());

        CFG_RECORD_INFO stored = onDevice(1);
        // The two clicks together store 0x4 | 0x2 = 0x6 for Monday's first period.
        assertEquals(0x4 | 0x2, stored.stuTimeSection[1][0].dwRecordMask);
        // Day 0 keeps the 0x4 written in boot.
        assertEquals(0x4, stored.stuTimeSection[0][0].dwRecordMask);
        // Day 6 stays 0, so the edit did not spill onto other days.
        assertEquals(0, stored.stuTimeSection[6][0].dwRecordMask);
    }
}
