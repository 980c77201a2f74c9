package com.mm.android.direct.alarm.box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.gdmssphone.R;
import com.mm.buss.SimDevices;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.login.LoginModule;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPart;
import com.mm.db.AlarmPartManager;
import com.mm.db.DBHelper;
import com.mm.db.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoxModeSettingActivityTest {
    private AlarmBoxDevice box;

    @Before
    public void boot() {
        SimDevices.boot();
        box = new AlarmBoxDevice();
        box.setType(2);
        box.setDeviceName("Panel");
        box.setIp("SIMBOX0000001");
        box.setPort("0");
        box.setUserName("admin");
        box.setPassWord("admin123");
        DeviceManager.instance().addDevice(box);
        box = (AlarmBoxDevice) DeviceManager.instance().getDeviceByID(DBHelper.instance().getSequence("devices"));
        // the parts as AlarmBoxFragment stores them from the panel: PIR on channel 0, door contact on channel 1
        ArrayList<AlarmPart> parts = new ArrayList<AlarmPart>();
        String[] sns = { "SIMPIR0001", "SIMDOOR0001" };
        int[] types = { 0, 4 };
        for (int i = 0; i < 2; i++) {
            AlarmPart part = new AlarmPart();
            part.setName(sns[i]);
            part.setSnName(sns[i]);
            part.setAlarmboxsn(box.getIp());
            part.setChannelID(i);
            part.setPartType(types[i]);
            parts.add(part);
        }
        AlarmPartManager.instance().insertAlarmPartList(parts);
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    private FragmentActivity host;
    private final List<Integer> modes = new ArrayList<Integer>();

    /** The mode dialog as AlarmBoxFragment shows it over a disarmed panel, with one option tapped. */
    private void tapModeOption(int id) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BoxModeChangeFragment dialog = new BoxModeChangeFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putSerializable("alarmBoxInfo", box);
        args.putSerializable("alarmBoxStateInfo", new CFG_COMMGLOBAL_INFO(50));
        dialog.setArguments(args);
        dialog.setListener(new BoxModeChangeFragment.ChangeModeListener() {
            public void changeMode(int flag) {
                modes.add(flag);
            }
        });
        dialog.show(host.getSupportFragmentManager(), "1");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(id).performClick();
    }

    /** The intent BoxModeChangeFragment's "setting" button sends. */
    private Intent settingIntent() {
        tapModeOption(R.id.setting);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(BoxModeSettingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AlarmBoxHelper.AlarmBoxMode.HOME, intent.getSerializableExtra("mode"));
        return intent;
    }

    private static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    @Test
    public void theSwitchesOfAllScenesAreSavedOnThePanelAndStored() throws InterruptedException {
        BoxModeSettingActivity activity = Robolectric.buildActivity(BoxModeSettingActivity.class, settingIntent())
                .setup().get();
        ListView list = (ListView) activity.findViewById(R.id.child_device_list);
        // home, never set: only the door contact is armed
        assertFalse(row(list, 0).findViewById(R.id.device_arrow).isSelected());
        assertTrue(row(list, 1).findViewById(R.id.device_arrow).isSelected());
        row(list, 0).findViewById(R.id.device_arrow).performClick();

        // away, never set: every part armed; the PIR is taken out
        activity.findViewById(R.id.mode_outside).performClick();
        list = (ListView) activity.findViewById(R.id.child_device_list);
        assertTrue(row(list, 0).findViewById(R.id.device_arrow).isSelected());
        row(list, 0).findViewById(R.id.device_arrow).performClick();

        // back on home the PIR's switch is still on
        activity.findViewById(R.id.mode_home).performClick();
        list = (ListView) activity.findViewById(R.id.child_device_list);
        assertTrue(row(list, 0).findViewById(R.id.device_arrow).isSelected());

        activity.findViewById(R.id.title_right_image).performClick();
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());

        assertTrue(AlarmBoxHelper.hasModeConfig(PreferenceManager.getDefaultSharedPreferences(activity), box,
                AlarmBoxHelper.AlarmBoxMode.HOME));
        // PIR: home only (bit 2); door contact: home and away (bits 2 and 1)
        assertEquals(4, AlarmPartManager.instance().getAlarmPartByPartSn("SIMPIR0001").getModeState());
        assertEquals(6, AlarmPartManager.instance().getAlarmPartByPartSn("SIMDOOR0001").getModeState());

        // the panel lists the channels of each scene: home 0, away 1, custom 2
        final List<Object> got = new ArrayList<Object>();
        ConfigManager.instance().setCallback(new ConfigManager.ConfigCallback() {
            public void onGetNewDevConfigResult(int result, int restart, Object config) {
                got.add(config);
            }

            public void OnSetNewDevConfigResult(int result) {
            }

            public void OnQueryNewSystemInfoResult(int result, int type, Object info) {
            }

            public void OnQueryIOControlResult(int result, int type, Object states) {
            }
        });
        ConfigManager.instance().getNewDevConfigAsync(box, -1, "CommGlobal", new CFG_COMMGLOBAL_INFO(50));
        SimDevices.await(got, 1);
        CFG_COMMGLOBAL_INFO global = (CFG_COMMGLOBAL_INFO) got.get(0);
        assertEquals(2, global.stuScense[0].nRetAlarmInChannelsCount);
        assertArrayEquals(new int[] { 0, 1 }, Arrays.copyOf(global.stuScense[0].pnAlarmInChannels, 2));
        assertEquals(1, global.stuScense[1].nRetAlarmInChannelsCount);
        assertEquals(1, global.stuScense[1].pnAlarmInChannels[0]);
        assertEquals(0, global.stuScense[2].nRetAlarmInChannelsCount);

        // the custom scene is set now: its option arms the panel instead of opening the settings
        tapModeOption(R.id.box_state_3);
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        assertEquals(Arrays.asList(3), modes);
    }
}
