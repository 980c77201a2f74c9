/*
 * Robolectric tests of SmartConfigActivity's three-step flow for adding a device against the
 * simulated SDK. The @Before method fakes a connected Wi-Fi network and mounted storage, and
 * writes a one-camera device list. The netsdk.devices property is pointed at that list only after
 * step 2 has begun, inside toStep3, so the camera can only be found by the search step 2 repeats.
 * start builds the activity with the device editor's extras and keeps its controller in a static
 * field for the recreate test. await polls the main looper, awaitStarted captures the next
 * started-for-result intent, and clockAndPassword drives the time zone and password screens and
 * returns their results. After each test, sessions are logged out and the property and SDK state
 * are cleared.
 */
package com.mm.android.direct.smartconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.remoteconfig.ForceSelectTimeZoneActivity;
import com.mm.android.direct.remoteconfig.account.ModifyPasswordActivity;
import com.mm.buss.login.LoginModule;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPartManager;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Adding a Wi-Fi camera by sound: started as the device editor starts it (DeviceDetailActivity, request 126). */
@RunWith(RobolectricTestRunner.class)
public class SmartConfigActivityTest {
    /**
     * Used both as devSN in the extras and as the device address in the JSON list, so the search
     * can find the camera by its serial.
     */
    private static final String SERIAL = "SIMWIFI0001";

    private File camera;
    /**
     * Static and overwritten by each start call; aTurnOnStep3KeepsTheStepAndTheCamera recreates
     * through it.
     */
    private static ActivityController<SmartConfigActivity> started;

    /** A phone on the Wi-Fi "HomeNet" with its storage; the new camera joins the network once it heard the sound. */
    @Before
    public void phoneOnWifiAndANewCamera() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Reports Wi-Fi as connected and available: detailed state CONNECTED, type TYPE_WIFI,
        // subtype 0, state CONNECTED.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("\"HomeNet\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        // A temporary file deleted when the JVM exits; its path is not handed to the SDK until
        // toStep3.
        camera = File.createTempFile("netsdk-wifi", ".json");
        camera.deleteOnExit();
        FileWriter out = new FileWriter(camera);
        out.write("[{\"address\": \"" + SERIAL + "\", \"port\": 37777, \"user\": \"admin\", \"password\": \"admin123\","
                + " \"kind\": 0, \"channels\": 1}]");
        out.close();
    }

    @After
    public void cameraGone() {
        // Sessions are logged out before Cleanup, the same order toStep3 uses.
        LoginModule.instance().logOutAll();
        System.clearProperty("netsdk.devices");
        INetSDK.Cleanup();
    }

    /** The extras the device editor sends for a camera added by serial. */
    private static SmartConfigActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartConfigActivity.class);
        intent.putExtra("devName", "Porch");
        intent.putExtra("devSN", SERIAL);
        intent.putExtra("devUsername", "admin");
        intent.putExtra("devPassword", "admin123");
        intent.putExtra("devPreviewType", 1);
        intent.putExtra("devPlaybackType", 2);
        // setup runs the activity through create, start and resume, so its first fragment and
        // views exist.
        started = Robolectric.buildActivity(SmartConfigActivity.class, intent).setup();
        return started.get();
    }

    private static Fragment step(SmartConfigActivity config) {
        // The step on show is whichever fragment occupies R.id.fragment_comment; tests tell steps
        // apart by its class.
        return config.getSupportFragmentManager().findFragmentById(R.id.fragment_comment);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 1000 rounds of 10 ms, about 10 s. The failure message is the latest toast text, or
        // "null", so a stuck wait reports what the screen last said.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), done.call());
    }

    /** Step 1 (the network and its password) and step 2 (the sound played, the camera found by its serial). */
    private SmartConfigActivity toStep3() throws Exception {
        final SmartConfigActivity config = start();
        ShadowLooper.idleMainLooper();
        assertEquals("HomeNet", ((TextView) config.findViewById(R.id.ssid)).getText().toString());
        ((EditText) config.findViewById(R.id.wifi_pwd)).setText("wifi-secret");
        config.findViewById(R.id.next).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(step(config) instanceof Step2Fragment);
        // Step 2 disables cancel, and onKeyDown returning true means Back was consumed without
        // finishing.
        assertFalse("no cancel while the sound plays", config.findViewById(R.id.title_left_image).isEnabled());
        assertTrue("Back is ignored", config.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(config.isFinishing());
        // The camera joins the network and answers the search the screen repeats every 5 s.
        System.setProperty("netsdk.devices", camera.getPath());
        // Sessions an earlier test's players left (under the same database ids) end with the SDK's handles.
        LoginModule.instance().logOutAll();
        INetSDK.Cleanup();
        // Runs the main looper forward by 5 s of its clock, so the delayed search runs again now
        // that the camera is listed.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return step(config) instanceof Step3Fragment;
            }
        });
        return config;
    }

    private static Intent awaitStarted(final SmartConfigActivity config) throws Exception {
        // A one-element array so the anonymous Callable can store the intent; once set it is kept,
        // so later polls do not consume another started intent.
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                if (started[0] == null) {
                    started[0] = shadowOf(config).getNextStartedActivityForResult();
                }
                return started[0] != null;
            }
        });
        return started[0].intent;
    }

    /** Step 3: the clock and time zone, then the device's password (Newpass99); the screen then ends. */
    private static void clockAndPassword(final SmartConfigActivity config) throws Exception {
        // start_preview begins step 3 by opening the time zone screen for a result.
        config.findViewById(R.id.start_preview).performClick();
        Intent timeZone = awaitStarted(config);
        assertEquals(ForceSelectTimeZoneActivity.class.getName(), timeZone.getComponent().getClassName());
        final ForceSelectTimeZoneActivity zone = Robolectric.buildActivity(ForceSelectTimeZoneActivity.class,
                timeZone).setup().get();
        zone.findViewById(R.id.title_right_image).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return zone.isFinishing();
            }
        });
        // Only the result code is passed back; the time zone screen's intent is not needed.
        shadowOf(config).receiveResult(timeZone, shadowOf(zone).getResultCode(), null);
        // Read at once without polling: the password screen is expected to have been started by
        // the time receiveResult returns.
        Intent toPassword = shadowOf(config).getNextStartedActivityForResult().intent;
        assertEquals(ModifyPasswordActivity.class.getName(), toPassword.getComponent().getClassName());
        // The source extra tells the password screen it was opened while adding a device.
        assertEquals("addDevice", toPassword.getStringExtra("source"));
        final ModifyPasswordActivity password = Robolectric.buildActivity(ModifyPasswordActivity.class, toPassword)
                .setup().get();
        ((EditText) password.findViewById(R.id.password_new_text)).setText("Newpass99");
        ((EditText) password.findViewById(R.id.password_confirm_text)).setText("Newpass99");
        password.findViewById(R.id.title_right_image).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return password.isFinishing();
            }
        });
        shadowOf(config).receiveResult(toPassword, shadowOf(password).getResultCode(),
                shadowOf(password).getResultIntent());
        // Once the password result arrives, the flow is expected to end on its own.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return config.isFinishing();
            }
        });
    }

    @Test
    public void theCameraIsSentTheNetworkFoundSavedSetUpAndHandedToItsLiveView() throws Exception {
        final SmartConfigActivity config = toStep3();
        // Step 2 stored the camera under its serial, with the name from the extras.
        Device camera = DeviceManager.instance().getDeviceBySN(SERIAL);
        assertEquals("Porch", camera.getDeviceName());
        assertEquals(1, ChannelManager.instance().getChannelsByDid(camera.getId()).size());
        // The folder is fixed when Step2Fragment is first loaded: an earlier test's storage, in a whole run.
        Field folder = Step2Fragment.class.getDeclaredField("VOICE_CONFIG_PATH");
        folder.setAccessible(true);
        File sound = new File((String) folder.get(null), "Audiopair.wav");
        // A canonical PCM WAV header is 44 bytes, so any larger file holds audio data.
        assertTrue("the sound with the network's details was made", sound.length() > 44);

        // Step 3: the clock and time zone, then the device's password; the channels go to the live view.
        clockAndPassword(config);
        assertEquals(101, shadowOf(config).getResultCode());
        Intent result = shadowOf(config).getResultIntent();
        assertEquals("addDevice", result.getStringExtra("sourceResult"));
        ArrayList<Integer> live = new ArrayList<Integer>();
        live.add(ChannelManager.instance().getChannelsByDid(camera.getId()).get(0).getId());
        // The live view gets a list holding the id of the camera's only channel.
        assertEquals(live, result.getIntegerArrayListExtra("gIds"));
        assertEquals("Newpass99", DeviceManager.instance().getDeviceBySN(SERIAL).getPassWord());
        // The camera records on motion now (set in the background).
        final long session = LoginModule.instance().getLoginHandle(DeviceManager.instance().getDeviceBySN(SERIAL))
                .handle;
        await(new Callable<Boolean>() {
            public Boolean call() {
                char[] buffer = new char[30 * 1024];
                CFG_MOTION_INFO motion = new CFG_MOTION_INFO();
                // Reads "MotionDetect" for channel 0 into a 30 KB char buffer with a 5000 ms
                // timeout, then parses it. Because of &&, the record flag is checked only when
                // both calls succeed, and await keeps retrying until it is true.
                return INetSDK.GetNewDevConfig(session, "MotionDetect", 0, buffer, buffer.length, new Integer(0), 5000)
                        && INetSDK.ParseData("MotionDetect", buffer, motion, null)
                        && motion.stuEventHandler.bRecordEnable;
            }
        });
    }

    /** An alarm panel, started as its editor starts it (AlarmBoxDetailActivity, push on): stored with its parts, push on. */
    @Test
    public void thePanelIsSetUpWithItsNewPasswordItsPartsAndPush() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartConfigActivity.class);
        // Type 2 starts the alarm panel variant of the flow; no Wi-Fi password is typed before
        // Next.
        intent.putExtra("type", 2);
        intent.putExtra("devSN", "SIMBOX0000001");
        intent.putExtra("devName", "Panel");
        intent.putExtra("devUsername", "admin");
        intent.putExtra("devPassword", "admin123");
        intent.putExtra("alarmBoxAlarmEnable", true);
        final SmartConfigActivity config = Robolectric.buildActivity(SmartConfigActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        config.findViewById(R.id.next).performClick();
        // the shipped panel answers the first search
        await(new Callable<Boolean>() {
            public Boolean call() {
                return step(config) instanceof Step3Fragment;
            }
        });
        clockAndPassword(config);
        assertEquals(101, shadowOf(config).getResultCode());
        // The cast fails unless the row was stored as an AlarmBoxDevice.
        AlarmBoxDevice panel = (AlarmBoxDevice) DeviceManager.instance().getDeviceBySN("SIMBOX0000001");
        assertEquals(panel.getId(), shadowOf(config).getResultIntent().getIntExtra("deviceId", -1));
        assertEquals("Newpass99", panel.getPassWord());
        assertTrue("push on", panel.isAlarm());
        // Three alarm parts were stored for the panel's serial.
        assertEquals(3, AlarmPartManager.instance().getAlarmPartByType("SIMBOX0000001").size());
    }

    /** Turned on step 3, the screen stays on it, and cancel hands back the stored camera. */
    @Test
    public void aTurnOnStep3KeepsTheStepAndTheCamera() throws Exception {
        toStep3();
        // recreate rebuilds the activity through the same controller, as on a configuration
        // change; the restored screen must still show step 3.
        SmartConfigActivity turned = started.recreate().get();
        assertTrue(step(turned) instanceof Step3Fragment);
        turned.findViewById(R.id.title_left_image).performClick();
        // Cancel after step 3 returns RESULT_OK with the stored camera's id, as in
        // cancelAtEachStep.
        assertEquals(Activity.RESULT_OK, shadowOf(turned).getResultCode());
        assertEquals(DeviceManager.instance().getDeviceBySN(SERIAL).getId(),
                shadowOf(turned).getResultIntent().getIntExtra("deviceId", -1));
    }

    /** Cancel in step 1 hands back nothing; in step 3 the stored camera; a second try with it stored goes on. */
    @Test
    public void cancelAtEachStep() throws Exception {
        SmartConfigActivity first = start();
        // Cancel in step 1, before anything is stored, gives RESULT_CANCELED.
        first.findViewById(R.id.title_left_image).performClick();
        assertTrue(first.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(first).getResultCode());

        SmartConfigActivity second = toStep3();
        second.findViewById(R.id.title_left_image).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        int stored = DeviceManager.instance().getDeviceBySN(SERIAL).getId();
        assertEquals(stored, shadowOf(second).getResultIntent().getIntExtra("deviceId", -1));

        // The editor keeps the camera; tried again, it is found again and step 3 sets up the stored one.
        System.clearProperty("netsdk.devices");
        INetSDK.Cleanup();
        SmartConfigActivity third = toStep3();
        // After the second try there is still one stored device, so the camera was not stored
        // twice.
        assertEquals(1, DeviceManager.instance().getAllDevice(0).size());
        third.findViewById(R.id.start_preview).performClick();
        Intent timeZone = awaitStarted(third);
        // The time zone screen gets the id of the camera stored on the first try, under the key
        // "deviceID", plus a "TIMEZONE" extra.
        assertEquals(stored, timeZone.getIntExtra("deviceID", -1));
        assertNotNull(timeZone.getSerializableExtra("TIMEZONE"));
    }
}
