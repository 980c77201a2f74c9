/*
 * Drives the alarm-panel tasks against panel SIMBOX0000001 and checks the results by reading them
 * back from the panel. Each test boots the app layers, stores the panel and reloads it by the
 * latest id of the devices sequence, so box carries its database id. Arming, disarming and scene
 * writes are checked through the panel's CommGlobal config, which comes back through
 * ConfigManager's callback. Parts are listed, one is removed, and the wireless devices that remain
 * are queried. Each asynchronous call is followed by SimDevices.await, so answers sent to the UI
 * thread are in got before any assertion reads them.
 */
package com.mm.buss.alarmbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.company.NetSDK.CTRL_ARM_DISARM_PARAM_EX;
import com.company.NetSDK.CTRL_ARM_DISARM_PARAM_EX_IN;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_WIRELESS_DEVICE_INFO;
import com.mm.buss.SimDevices;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.login.LoginModule;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPart;
import com.mm.db.DBHelper;
import com.mm.db.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmBoxTest {
    /**
     * Shared by every listener in the class. JUnit makes a new instance for each test, so got
     * starts empty, and it is cleared before each later request so that indexes count only the new
     * answers.
     */
    private final List<Object> got = new ArrayList<Object>();
    private AlarmBoxDevice box;

    /** The AlarmBoxFragment's config answers. */
    private final ConfigManager.ConfigCallback configs = new ConfigManager.ConfigCallback() {
        // The other config answers are ignored, because these tests only wait for config reads.
        public void OnQueryIOControlResult(int result, int type, Object states) {
        }

        public void OnQueryNewSystemInfoResult(int result, int type, Object info) {
        }

        public void OnSetNewDevConfigResult(int result) {
        }

        // Adds two entries per answer, the result code and then the filled config, which is why
        // global waits for 2.
        public void onGetNewDevConfigResult(int result, int restart, Object config) {
            got.add(result);
            got.add(config);
        }
    };

    @Before
    public void boot() {
        SimDevices.boot();
        box = new AlarmBoxDevice();
        box.setType(2);
        box.setIp("SIMBOX0000001");
        box.setPort("0");
        box.setUserName("admin");
        box.setPassWord("admin123");
        DeviceManager.instance().addDevice(box);
        // Reloads the panel so that box holds the id the database gave it. The latest value of the
        // devices sequence is taken as the id of the row just added.
        box = (AlarmBoxDevice) DeviceManager.instance().getDeviceByID(DBHelper.instance().getSequence("devices"));
        // Every config read in these tests arrives through this callback.
        ConfigManager.instance().setCallback(configs);
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    /** The panel's "CommGlobal" of a channel as the alarm-box screen reads it. */
    private CFG_COMMGLOBAL_INFO global(int channel) throws InterruptedException {
        // Cleared first, so that get(0) and get(1) belong to this request.
        got.clear();
        ConfigManager.instance().getNewDevConfigAsync(box, channel, "CommGlobal", new CFG_COMMGLOBAL_INFO(50));
        SimDevices.await(got, 2);
        // 0 is success; any other code fails here, before the cast.
        assertEquals(0, got.get(0));
        return (CFG_COMMGLOBAL_INFO) got.get(1);
    }

    /** AlarmBoxFragment.changeMode: 0 disarms, 3 arms the custom scene. */
    private void changeMode(int state, int scene) {
        CTRL_ARM_DISARM_PARAM_EX control = new CTRL_ARM_DISARM_PARAM_EX();
        control.stuIn = new CTRL_ARM_DISARM_PARAM_EX_IN();
        control.stuIn.szDevID = box.getIp();
        control.stuIn.szDevPwd = box.getPassWord();
        control.stuIn.emState = state;
        control.stuIn.emSceneMode = scene;
        // Uses the session LoginModule holds for the box, so that login has to succeed first.
        // assertTrue fails the test if the SDK call returns false.
        assertTrue(INetSDK.ControlDevice(LoginModule.instance().getLoginHandle(box).handle, 265, control, 5000));
    }

    @Test
    public void thePanelIsArmedAndDisarmedAndItsSceneWritten() throws InterruptedException {
        // The scene read back, 8, is not the value sent, 6, so the assertion pins the number the
        // panel reports rather than an echo of the request.
        changeMode(1, 6);
        CFG_COMMGLOBAL_INFO armed = global(-1);
        assertTrue(armed.bEnable);
        assertEquals(8, armed.emCurrentScene);
        // Only bEnable going false is checked; the scene passed with the disarm is not read back.
        changeMode(0, 2);
        assertFalse(global(-1).bEnable);

        // Three parts on channels 0, 1 and 2, with channel 1 disabled; the scene written should
        // list only the enabled channels, 0 and 2.
        ArrayList<AlarmPart> parts = new ArrayList<AlarmPart>();
        for (int channel = 0; channel < 3; channel++) {
            AlarmPart part = new AlarmPart();
            part.setChannelID(channel);
            part.setEnable(channel != 1);
            parts.add(part);
        }
        got.clear();
        // The task gets the listener, the parts, the mode 2 and the panel, and its listener
        // reports true when the write succeeds.
        new SetAlarmBoxModeTask(new SetAlarmBoxModeTask.SetModeFininshListener() {
            public void callbackSetMode(boolean result) {
                got.add(result);
            }
        }, parts, 2, box).execute();
        SimDevices.await(got, 1);
        assertEquals(true, got.get(0));
        // Read back with channel 0; its first scene entry must carry mode 2 and the enabled
        // channels.
        CFG_COMMGLOBAL_INFO scene = global(0);
        assertEquals(2, scene.stuScense[0].emName);
        // Only the first two slots of pnAlarmInChannels are compared, so any slots after the
        // enabled channels go unchecked; disabled channel 1 must not appear.
        assertArrayEquals(new int[] { 0, 2 }, Arrays.copyOf(scene.stuScense[0].pnAlarmInChannels, 2));
    }

    @Test
    public void thePartsAreListedWithTheirStatesAndOneRemoved() throws InterruptedException {
        // Each part is recorded as its serial and enabled flag, so the expected string also fixes
        // the order in which the task returns the parts.
        new GetAlarmBoxChildsTask(new GetAlarmBoxChildsTask.GetChildFininshListener() {
            public void callbackResult(ArrayList<AlarmPart> parts) {
                for (AlarmPart part : parts) {
                    got.add(part.getSnName() + " " + part.isEnable());
                }
            }
        }).execute();
        SimDevices.await(got, 3);
        // The remote is the disabled part, which is the one removed next.
        assertEquals("[SIMPIR0001 true, SIMDOOR0001 true, SIMREMOTE0001 false]", got.toString());

        got.clear();
        // Removes the part by its serial; the listener gets 0 on success.
        new DelAlarmPartTask(box, "SIMREMOTE0001", new DelAlarmPartTask.OnDelAlarmPartListener() {
            public void onDelAlarmPartResult(int error) {
                got.add(error);
            }
        }).execute();
        SimDevices.await(got, 1);
        assertEquals(0, got.get(0));

        got.clear();
        // Queries the wireless devices still on the panel, each recorded as serial, online state
        // and power state after the error code.
        new QueryParListTask(box, new QueryParListTask.OnQueryParListListener() {
            public void onQueryParListResult(int error, int deviceId, List<NET_WIRELESS_DEVICE_INFO> list) {
                got.add(error);
                for (NET_WIRELESS_DEVICE_INFO part : list) {
                    got.add(new String(part.szSerialNumber).trim() + " " + part.emOnlineState + " " + part.emPowerState);
                }
            }
        }).execute("");
        // Three entries: the error code, then one per remaining device; the removed remote must be
        // gone.
        SimDevices.await(got, 3);
        assertEquals("[0, SIMPIR0001 2 1, SIMDOOR0001 2 2]", got.toString());
    }
}
