package com.mm.android.direct.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.remoteconfig.alarmmotion.AlarmMotionActivity;
import com.mm.android.direct.remoteconfig.encode.ChannelConfigActivity;
import com.mm.android.direct.remoteconfig.encode.EncodeManager;
import com.mm.android.direct.remoteconfig.recordplan.RecordPlanConfigActivity;
import com.mm.android.direct.remoteconfig.recordplan.RecordPlanManager;
import com.mm.android.direct.remoteconfig.recordplan.RecordPlanSettingActivity;
import com.mm.buss.recordplan.GetRecordPlanTask;
import com.company.NetSDK.CFG_RECORD_INFO;
import org.robolectric.shadows.ShadowToast;
import com.mm.buss.SimDevices;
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
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeleConfigListActivityTest {
    private RemoteConfigMenu menu;
    private TeleConfigListActivity activity;
    private Device nvr;

    @Before
    public void openFromTheDeviceList() throws InterruptedException {
        SimDevices.boot();
        assertTrue(DeviceManager.instance().addDevice(SimDevices.recorder(0, "admin123")));
        nvr = DeviceManager.instance().getDeviceByID(DBHelper.instance().getSequence("devices"));
        // its channel rows, as adding a device stores them
        ChannelManager.instance().insertChannelsByDid(nvr.getId(), 4, "Channel");
        menu = RemoteConfigMenu.open(nvr.getId());
        activity = menu.activity;
    }

    @After
    public void shutDown() {
        EncodeManager.instance().unInit();
        SimDevices.shutDown();
    }

    @Test
    public void theMenuOfARecorderWithAlarmInputsAndNoFlashLight() throws InterruptedException {
        assertEquals(activity.getString(R.string.fun_remote_config),
                ((TextView) activity.findViewById(R.id.title_center)).getText().toString());
        List<String> top = menu.rows();
        assertEquals(7, top.size());
        assertTrue(top.contains(activity.getString(R.string.remote_alarm)));

        // the alarm group opens on its rows: no PIR row, no flash light on this recorder
        menu.press(R.string.remote_alarm);
        List<String> opened = menu.rows();
        assertEquals(8, opened.size());
        assertTrue(opened.contains(activity.getString(R.string.remote_alarm_motion)));

        Intent alarm = menu.tap(R.string.remote_alarm_motion);
        assertNotNull(alarm);
        assertEquals(AlarmMotionActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals(4, alarm.getIntExtra("alarmInCount", 0));
        assertEquals(2, alarm.getIntExtra("alarmOutCount", 0));
    }

    @Test
    public void theEncodeAndRecordPlanRowsOpenTheirEditors() throws InterruptedException {
        Intent encode = menu.tap(R.string.remote_encode);
        assertNotNull(encode);
        assertEquals(ChannelConfigActivity.class.getName(), encode.getComponent().getClassName());
        assertEquals(4, encode.getStringArrayListExtra("channelNames").size());
        assertNotNull(EncodeManager.instance().getEncodeInfo());

        // the record plan comes through RecordPlanManager, its days handed on Monday first
        Intent plan = menu.tap(R.string.remote_type_storage_time);
        assertNotNull(plan);
        assertEquals(RecordPlanConfigActivity.class.getName(), plan.getComponent().getClassName());
        assertNotNull(plan.getSerializableExtra("recordPlan"));

        // the viewer's modify opens the editor; motion recording on Monday's first period is saved Sunday-first
        RecordPlanConfigActivity viewer = Robolectric.buildActivity(RecordPlanConfigActivity.class, plan).setup().get();
        viewer.findViewById(R.id.title_right_image).performClick();
        Intent toEditor = shadowOf(viewer).getNextStartedActivity();
        assertEquals(RecordPlanSettingActivity.class.getName(), toEditor.getComponent().getClassName());
        RecordPlanSettingActivity editor = Robolectric.buildActivity(RecordPlanSettingActivity.class, toEditor).setup().get();
        assertEquals("Mon", ((TextView) editor.findViewById(R.id.detect_date)).getText().toString());
        boolean motionBefore = (((CFG_RECORD_INFO) toEditor.getSerializableExtra("time")).stuTimeSection[0][0].dwRecordMask & 0x1) != 0;
        editor.findViewById(R.id.time1_motion).performClick();
        ShadowToast.reset();
        editor.findViewById(R.id.title_right_image).performClick();
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(editor.getString(R.string.common_msg_save_cfg_success), ShadowToast.getTextOfLatestToast());

        final List<CFG_RECORD_INFO> stored = new ArrayList<CFG_RECORD_INFO>();
        RecordPlanManager.instance().getRecordPlanConfig(nvr, 0, new GetRecordPlanTask.OnGetRecordPlanResultListener() {
            public void OnGetRecordPlanResult(int result, CFG_RECORD_INFO info) {
                stored.add(info);
            }
        });
        SimDevices.await(stored, 1);
        assertEquals(!motionBefore, (stored.get(0).stuTimeSection[1][0].dwRecordMask & 0x1) != 0);
    }
}
