/*
 * Checks what MyApplication's start does and how P2P link figures are gathered per channel and
 * uploaded. The first test reads the tables of the database the app created, seeds a P2P device
 * and run flags, calls onCreate again, and checks that the flags are cleared, a port is mapped for
 * the device and one info entry per channel appears. The second points INetSDK at a JSON device
 * list through the "netsdk.devices" property, stores a cloud device, hands it to the P2P
 * pre-login, plays channel 1 in the live view and checks one upload when the stream and link end.
 * await polls while pumping the main looper because answers arrive on other threads; shutDown logs
 * out, clears the property and cleans up the SDK after each test.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.company.NetSDK.INetSDK;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.buss.prelogin.PreLoginModule;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.uc.PlayWindow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void theStartMakesTheDatabaseClearsTheRunFlagsAndLinksTheP2pDevicesAhead() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getInstance());
        // Opened read-only straight from the file; sqlite_master lists every table in it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("devicechannel.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] { "table" });
        List<String> tables = new ArrayList<String>();
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        db.close();
        // containsAll lets other tables exist; the message prints the tables actually found.
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("devices", "channels", "alarmchannels",
                "alarmparts", "messages", "pushs", "groupinfo", "memorychannel", "emap")));

        // What the last run left: a P2P camera stored by serial, DDNS logged in, the password entered.
        Device cam = new Device();
        cam.setDeviceName("P2P camera");
        cam.setIp("SIMSTART0001");
        cam.setPort("37777");
        cam.setUserName("admin");
        cam.setPassWord("admin123");
        cam.setDeviceType(0);
        cam.setChannelCount(2);
        assertTrue(DeviceManager.instance().addDevice(cam));
        SharedPreferences config = app.getSharedPreferences("dss_config", 0);
        config.edit().putBoolean("ddnsLogined", true).commit();
        SharedPreferUtility.setPwdProtectIsChecked(app, true);

        // A second onCreate on the same object runs the start logic over the state seeded above.
        app.onCreate();

        // The default true in the read means a false result can only come from the start clearing
        // the flag.
        assertFalse(config.getBoolean("ddnsLogined", true));
        assertFalse(SharedPreferUtility.getPwdProtectIsChecked(app));
        // The -1 default marks a missing entry, so a port above zero under the serial shows the
        // device was mapped at start.
        assertTrue(app.getSharedPreferences("mapport", 0).getInt("SIMSTART0001", -1) > 0);
        // The link is reported to the app, which keeps its figures per channel of the stored device.
        for (int i = 0; i < 500 && (app.getP2pinfo().get("SIMSTART0001") == null
                || app.getP2pinfo().get("SIMSTART0001").size() < 2); i++) {
            // Polls up to 500 times 10 ms, about 5 seconds, since the per-channel entries arrive
            // asynchronously.
            Thread.sleep(10);
        }
        assertEquals(2, app.getP2pinfo().get("SIMSTART0001").size());
    }

    @After
    public void shutDown() {
        LoginModule.instance().logOutAll();
        System.clearProperty("netsdk.devices");
        // Cleanup runs after the property is cleared, so the next test's SDK start does not see
        // this test's device list.
        INetSDK.Cleanup();
    }

    /** Runs the UI thread until the condition holds (the stand-ins answer on their own threads). */
    private static boolean await(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of 10 ms; each round drains the main looper so posted callbacks can
        // run.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One last drain and check, so a condition met during the final sleep still passes.
        ShadowLooper.idleMainLooper();
        return condition.call();
    }

    @Test
    public void aP2pLinkRecordsTheChannelsAndTheFirstFinishedStreamOfAChannelIsUploadedOnce() throws Exception {
        final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        final String serial = "SIMP2PCAM0001";
        File devices = new File(app.getCacheDir(), "p2p.json");
        FileOutputStream out = new FileOutputStream(devices);
        // One device whose address is the serial, with two channels, matching the stored device
        // below.
        out.write(("[{\"address\": \"" + serial + "\", \"port\": 37777, \"user\": \"admin\", \"password\": \"admin123\","
                + " \"kind\": 0, \"channels\": 2, \"rights\": [\"Monitor\"], \"config\": {\"SecurityAlarmsPrivacy:-1\":"
                + " {\"bEnable\": false, \"szCode\": [49, 50, 51, 52]}}}]").getBytes("UTF-8"));
        out.close();
        System.setProperty("netsdk.devices", devices.getPath());
        INetSDK.Cleanup();
        Device cam = new Device();
        cam.setDeviceName("P2P camera");
        cam.setIp(serial);
        cam.setPort("37777");
        cam.setUserName("admin");
        cam.setPassWord("admin123");
        cam.setDeviceType(0);
        cam.setChannelCount(2);
        // insertCloudDevice also makes the channel and alarm rows from the two prefixes; the
        // device is reread for its id.
        assertTrue(DeviceManager.instance().insertCloudDevice(cam, "Channel ", "Alarm "));
        cam = DeviceManager.instance().getDeviceBySN(serial);
        // The stored devices handed to the P2P service, as the app's start does: the link is recorded per channel.
        PreLoginModule.instance().setPreLoginDevice();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return app.getP2pinfo().get(serial) != null && app.getP2pinfo().get(serial).size() == 2;
            }
        }));
        // Before any stream, nothing has been uploaded for channel 0.
        assertTrue(INameSolution.instance().getUploaded(serial, 0).isEmpty());

        // Channel 1 of the camera opened in the live view (Home -> CCTV), from the first cell's device list.
        UIUtility.isFastDoubleClick();
        ActivityController<CCTVMainActivity> controller = Robolectric.buildActivity(CCTVMainActivity.class,
                new Intent(app, CCTVMainActivity.class));
        CCTVMainActivity screen = controller.setup().get();
        // 600 ms of looper time lets delayed posts of the live view run before the play window is
        // looked up.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        final PlayWindow window = (PlayWindow) screen.getSupportFragmentManager()
                .findFragmentById(R.id.main_content_fragment).getView().findViewById(R.id.playwindow);
        // Child 1 of cell 0 opens the device list for a result.
        window.getWindow(0).getChildAt(1).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Pausing before the result and resuming after it follows the lifecycle a returning result
        // goes through.
        controller.pause();
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("channelId",
                ChannelManager.instance().getChannelsByDid(cam.getId()).get(0).getId()));
        controller.resume();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return app.getP2pinfo().get(serial).get(0).getStreamInfo() != null;
            }
        }));

        // Leaving the screen ends the stream and its link: the channel's figures go up, with the stream's.
        controller.pause().stop();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return INameSolution.instance().getUploaded(serial, 0).size() == 1;
            }
        }));
        JSONObject sent = new JSONObject(INameSolution.instance().getUploaded(serial, 0).get(0));
        // The stream info starts with the 1280*720 resolution and the stream time is not negative.
        assertTrue(sent.getString("StreamInfo"), sent.getString("StreamInfo").startsWith("1280*720_"));
        assertTrue(sent.getLong("StreamTime") >= 0);
        assertEquals("5.0.3", sent.getString("P2PLibVer"));
        // The client name is the app name followed by "1.0".
        assertEquals(app.getString(R.string.app_name) + "1.0", sent.getString("ClientName"));
        // Channel 1 never streamed, so it has no upload.
        assertTrue(INameSolution.instance().getUploaded(serial, 1).isEmpty());

        // Back in front, the channel plays again; the end of this stream's link uploads nothing more.
        controller.restart().resume();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return window.isStreamPlayed(0);
            }
        }));
        controller.pause().stop();
        ShadowLooper.idleMainLooper();
        // The sleep gives a late upload time to arrive; the count staying at 1 shows a channel is
        // uploaded only once.
        Thread.sleep(300);
        assertEquals(1, INameSolution.instance().getUploaded(serial, 0).size());
    }
}
