/*
 * Drives the panel's per-scene part settings under Robolectric against simulated devices. The
 * panel screen opens the settings from its mode dialog. The test then switches parts on and off in
 * the home, away and custom scenes and saves. It checks the result in three places: each part's
 * stored mode state, the CommGlobal scene lists read back from the panel through ConfigManager,
 * and the panel screen arming straight into custom mode. SimDevices is booted before each test and
 * shut down after it, and boot stores one panel before the test body runs.
 */
package com.mm.android.direct.alarm.box;

import static com.mm.android.direct.alarm.AlarmActivityTest.openFromHome;
import static com.mm.android.direct.alarm.AlarmActivityTest.storeBox;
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


import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.gdmssphone.R;
import com.mm.buss.SimDevices;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPartManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoxModeSettingActivityTest {
    /**
     * The panel stored by boot; the test later uses it as the key for the saved mode flags and as
     * the target of the config query.
     */
    private AlarmBoxDevice box;

    @Before
    public void boot() {
        SimDevices.boot();
        box = storeBox("admin123");
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    /**
     * populateItems makes the shadow ListView build its child views, so getChildAt returns a real
     * row rather than null; position is a child index, which works here because all three parts
     * fit as children.
     */
    private static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    @Test
    public void theSwitchesOfAllScenesAreSavedOnThePanelAndUsedWhenArming() throws Exception {
        // the panel screen as the home screen opens it; its mode dialog's "setting" opens the zones of home
        ActivityController<AlarmActivity> controller = openFromHome();
        AlarmActivity alarm = controller.get();
        AlarmBoxFragmentTest.shows(alarm, R.string.alarmbox_state_disarm);
        AlarmBoxFragmentTest.chooseMode(alarm, R.id.setting);
        // The intent is captured before pausing, and the panel screen stays paused until
        // controller.resume near the end, as it would be while the settings screen is in front.
        Intent intent = shadowOf(alarm).getNextStartedActivity();
        controller.pause();
        assertEquals(BoxModeSettingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AlarmBoxHelper.AlarmBoxMode.HOME, intent.getSerializableExtra("mode"));

        // The settings activity is built from the captured intent, so it starts on the HOME mode
        // that the intent carries.
        BoxModeSettingActivity activity = Robolectric.buildActivity(BoxModeSettingActivity.class, intent)
                .setup().get();
        // the parts the panel reported: PIR (channel 0), door contact (1), remote control (2)
        ListView list = (ListView) activity.findViewById(R.id.child_device_list);
        // home, never set: only the door contact is armed
        assertFalse(row(list, 0).findViewById(R.id.device_arrow).isSelected());
        assertTrue(row(list, 1).findViewById(R.id.device_arrow).isSelected());
        // Switching the PIR on in home leaves home with both the PIR and the door contact armed.
        row(list, 0).findViewById(R.id.device_arrow).performClick();

        // away, never set: every part armed; the PIR is taken out
        activity.findViewById(R.id.mode_outside).performClick();
        list = (ListView) activity.findViewById(R.id.child_device_list);
        assertTrue(row(list, 0).findViewById(R.id.device_arrow).isSelected());
        // The PIR starts selected in away and this click deselects it, so away keeps only the door
        // contact.
        row(list, 0).findViewById(R.id.device_arrow).performClick();

        // custom: the door contact only
        activity.findViewById(R.id.mode_custom).performClick();
        list = (ListView) activity.findViewById(R.id.child_device_list);
        // Only rows whose state differs from the target are clicked, with row 1 as the only
        // target. For example, if row 0 is selected, selected != false is true and it is clicked
        // off; row 1, if already selected, is left alone.
        for (int i = 0; i < 3; i++) {
            if (row(list, i).findViewById(R.id.device_arrow).isSelected() != (i == 1)) {
                row(list, i).findViewById(R.id.device_arrow).performClick();
            }
        }

        // back on home the PIR's switch is still on
        activity.findViewById(R.id.mode_home).performClick();
        list = (ListView) activity.findViewById(R.id.child_device_list);
        // The home edit made before switching scenes is still shown, so unsaved choices are kept
        // per scene while the screen is open.
        assertTrue(row(list, 0).findViewById(R.id.device_arrow).isSelected());

        activity.findViewById(R.id.title_right_image).performClick();
        // Saving finishes asynchronously: each round idles the main looper and sleeps 10 ms, for
        // up to 500 rounds, and the assertion after the loop fails if the activity never finished.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());

        assertTrue(AlarmBoxHelper.hasModeConfig(PreferenceManager.getDefaultSharedPreferences(activity), box,
                AlarmBoxHelper.AlarmBoxMode.CUSTOM));
        // PIR: home only (bit 2); door contact: home, away and custom (bits 2, 1, 0)
        assertEquals(4, AlarmPartManager.instance().getAlarmPartByPartSn("SIMPIR0001").getModeState());
        assertEquals(7, AlarmPartManager.instance().getAlarmPartByPartSn("SIMDOOR0001").getModeState());

        // the panel lists the channels of each scene: home 0, away 1, custom 2
        final List<Object> got = new ArrayList<Object>();
        // Only the get-result callback records anything; the reply arrives asynchronously, so
        // SimDevices.await waits until the list holds one item before it is read.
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
        // copyOf trims the channel array to the returned count, so only the filled entries are
        // compared: home holds channels 0 and 1.
        assertArrayEquals(new int[] { 0, 1 }, Arrays.copyOf(global.stuScense[0].pnAlarmInChannels,
                global.stuScense[0].nRetAlarmInChannelsCount));
        assertEquals(1, global.stuScense[2].nRetAlarmInChannelsCount);
        assertEquals(1, global.stuScense[2].pnAlarmInChannels[0]);

        // back on the panel screen, the custom option arms the panel in its custom scene now
        controller.resume();
        // Custom is now configured, so choosing it arms the panel directly, and no settings
        // activity is started again, which the null check confirms.
        AlarmBoxFragmentTest.chooseMode(alarm, R.id.box_state_3);
        AlarmBoxFragmentTest.shows(alarm, R.string.alarmbox_state_mystyle);
        assertEquals(null, shadowOf(alarm).getNextStartedActivity());
    }
}
