/*
 * Robolectric test that turns a camera's flash light on and sets its brightness through the
 * remote-config screens, then reads the setting back from the simulated device. boot writes a
 * one-device list to a temporary file and points the netsdk.devices property at it, then resets
 * the SDK, starts the simulator and stores a matching camera with one channel. The test drives
 * FlashlightConfigActivity, hands it the number picker's result by hand, saves, and polls the main
 * looper until a toast appears. fetch then asks ConfigManager for the "FlashLight" config, and the
 * menu callback queues the answer in got.
 */
package com.mm.android.direct.remoteconfig.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.company.NetSDK.CFG_FLASH_LIGHT;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.gdmssphone.DelaySettingActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.remoteconfig.RemoteConfigMenu;
import com.mm.buss.SimDevices;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlashlightConfigActivityTest {
    /**
     * Filled by menu.onGetNewDevConfigResult and drained by fetch from index 0, so each fetch
     * consumes exactly one queued answer.
     */
    private final List<Object> got = new ArrayList<Object>();
    /**
     * Set in boot to the stored row looked up by the id DBHelper reports for the "devices"
     * sequence.
     */
    private Device nvr;

    /** Answers as the remote-config menu (row 22) takes them. */
    private final ConfigManager.ConfigCallback menu = new ConfigManager.ConfigCallback() {
        public void OnQueryIOControlResult(int result, int type, Object states) {
        }

        public void OnQueryNewSystemInfoResult(int result, int type, Object info) {
        }

        public void OnSetNewDevConfigResult(int result) {
        }

        // Of the four callbacks, only this one records anything: it asserts result 0 before
        // queueing the config object for fetch.
        public void onGetNewDevConfigResult(int result, int restart, Object config) {
            assertEquals(0, result);
            got.add(config);
        }
    };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void boot() throws Exception {
        // a one-channel camera with an alarm input and a flash light
        File devices = folder.newFile("devices.json");
        FileOutputStream out = new FileOutputStream(devices);
        // One device with one channel and one alarm input; its config map answers the key
        // "alarm.getAlarmCaps:0" with bFlashLight true.
        out.write(("[{\"address\": \"cam.sim.invalid\", \"port\": 37777, \"user\": \"admin\", \"password\": \"admin123\","
                + " \"kind\": 0, \"channels\": 1, \"alarmIn\": 1,"
                + " \"config\": {\"alarm.getAlarmCaps:0\": {\"bFlashLight\": true}}}]").getBytes("UTF-8"));
        out.close();
        // shutDown clears this property, so the device list does not carry over into later tests
        // in the same JVM.
        System.setProperty("netsdk.devices", devices.getPath());
        INetSDK.Cleanup();
        SimDevices.boot();
        Device camera = SimDevices.recorder(0, "admin123");
        // Uses the same address string as the JSON entry.
        camera.setIp("cam.sim.invalid");
        // If addDevice failed, nvr would be looked up by an id that does not belong to this
        // camera.
        assertTrue(DeviceManager.instance().addDevice(camera));
        nvr = DeviceManager.instance().getDeviceByID(DBHelper.instance().getSequence("devices"));
        // One channel, matching "channels": 1 in the JSON.
        ChannelManager.instance().insertChannelsByDid(nvr.getId(), 1, "Channel");
    }

    @After
    public void shutDown() {
        System.clearProperty("netsdk.devices");
        SimDevices.shutDown();
    }

    private CFG_FLASH_LIGHT fetch() throws InterruptedException {
        // The callback is set before the request so the answer reaches menu and lands in got.
        ConfigManager.instance().setCallback(menu);
        // Channel 0, config name "FlashLight", and an empty CFG_FLASH_LIGHT for the answer to be
        // parsed into.
        ConfigManager.instance().getNewDevConfigAsync(nvr, 0, "FlashLight", new CFG_FLASH_LIGHT());
        SimDevices.await(got, 1);
        // Index 0 holds the oldest answer; remove empties got for the next fetch.
        return (CFG_FLASH_LIGHT) got.remove(0);
    }

    @Test
    public void theLightSwitchedOnAndItsBrightnessAreWrittenToTheDevice() throws InterruptedException {
        // the remote-config menu's flash light row, in the alarm group, shown for this camera
        Intent intent = RemoteConfigMenu.open(nvr.getId()).tap(R.string.remote_alarm, R.string.remote_flashlight);
        FlashlightConfigActivity activity = Robolectric.buildActivity(FlashlightConfigActivity.class, intent).setup().get();
        // The click goes to the row layout, yet it must flip the button's selected state.
        activity.findViewById(R.id.flashlight_enable_layout).performClick();
        assertTrue(activity.findViewById(R.id.flashlight_enable_btn).isSelected());
        // brightness picked in the number picker
        activity.findViewById(R.id.flashlight_brightness_layout).performClick();
        // The same intent is handed back in receiveResult so the activity can match the result to
        // its request.
        Intent toPicker = shadowOf(activity).getNextStartedActivity();
        DelaySettingActivity picker = Robolectric.buildActivity(DelaySettingActivity.class, toPicker).setup().get();
        ((NumberPicker) picker.findViewById(R.id.widgets_delay_picker)).setValue(70);
        picker.findViewById(R.id.widgets_delay_ok).performClick();
        // Robolectric does not route results between activities built separately, so the picker's
        // code and intent are delivered by hand.
        shadowOf(activity).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("70", ((TextView) activity.findViewById(R.id.flashlight_brightness_text)).getText().toString());

        activity.findViewById(R.id.title_right_image).performClick();
        // At most 1000 rounds of 10 ms, about 10 s: each round runs work posted to the main looper
        // and leaves background work time to finish the save.
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // On a timeout the latest toast is still null and this comparison fails.
        assertEquals(activity.getString(R.string.common_msg_save_cfg_success), ShadowToast.getTextOfLatestToast());
        // Reading back from the simulated device shows the values were written, not just shown on
        // screen.
        CFG_FLASH_LIGHT stored = fetch();
        assertTrue(stored.bEnable);
        assertEquals(70, stored.nBrightness);
    }
}
