package com.mm.android.direct.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.company.NetSDK.CFG_SECURITY_ALARMS_PRIVACY;
import com.mm.Api.DirectBaseCamera;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.LoginModule;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.buss.SimDevices;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The live view as Home → CCTV opens it, over the simulated 4-channel recorder. */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewFragmentTest {
    private Application app;
    private ActivityController<CCTVMainActivity> controller;
    private CCTVMainActivity screen;
    private LivePreviewFragment preview;
    private PlayWindow window;
    private List<Channel> channels;

    @Before
    public void openLiveView() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(SDCardUtil.getSDCardPath(), 1 << 20, 1 << 20, 1 << 20);
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        Device device = SimDevices.recorder(0, "admin123");
        device.setChannelCount(4);
        assertTrue(DeviceManager.instance().insertCloudDevice(device, "Channel ", "Alarm "));
        device = DeviceManager.instance().getAllDevice(device.getType()).get(0);
        channels = ChannelManager.instance().getChannelsByDid(device.getId());
        // The recorder's master code is set (privacy off): a channel opened from the list plays only then.
        long handle = LoginModule.instance().getLoginHandle(device).handle;
        CFG_SECURITY_ALARMS_PRIVACY privacy = new CFG_SECURITY_ALARMS_PRIVACY();
        System.arraycopy("1234".getBytes(), 0, privacy.szCode, 0, 4);
        assertEquals(0, CommonConfigServer.instance().setConfig(handle, "SecurityAlarmsPrivacy", -1, privacy));
        LoginManager.instance().release(String.valueOf(device.getId()));
        // The tap guard keeps the last tap's uptime across tests, whose clocks start anew.
        UIUtility.isFastDoubleClick();
        // The intent MainActivity.goCCTV sends
        controller = Robolectric.buildActivity(CCTVMainActivity.class, new Intent(app, CCTVMainActivity.class));
        screen = controller.setup().get();
        ShadowLooper.idleMainLooper();
        Fragment content = screen.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
        preview = (LivePreviewFragment) content;
        window = (PlayWindow) preview.getView().findViewById(R.id.playwindow);
    }

    @After
    public void closeLiveView() {
        SimDevices.shutDown();
    }

    private void tap(int id) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        preview.getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the window's stream plays (the stand-in answers on its own thread). */
    private void awaitPlayed(int winIndex) throws InterruptedException {
        for (int i = 0; i < 500 && !window.isStreamPlayed(winIndex); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("window " + winIndex + " plays", window.isStreamPlayed(winIndex));
    }

    private int channelIn(int winIndex) {
        DirectBaseCamera camera = (DirectBaseCamera) window.getCamera(winIndex);
        return camera == null ? -1 : camera.channel;
    }

    /** The cell's open button asks the device list (request 120) and plays what it returns. */
    private Intent openFromCell(int winIndex) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        window.getWindow(winIndex).getChildAt(1).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DeviceListActivity.class.getName(), asked.getComponent().getClassName());
        controller.pause();
        return asked;
    }

    /** The device list's answer, and the live view back in front. */
    private void answer(Intent asked, int resultCode, Intent result) {
        shadowOf(screen).receiveResult(asked, resultCode, result);
        controller.resume();
        ShadowLooper.idleMainLooper();
    }

    private void playOne(int winIndex, int channelIndex) throws InterruptedException {
        Intent asked = openFromCell(winIndex);
        answer(asked, Activity.RESULT_OK, new Intent().putExtra("channelId", channels.get(channelIndex).getId()));
        awaitPlayed(winIndex);
    }

    @Test
    public void aChannelOpenedFromTheDeviceListPlaysInTheSelectedWindowAndSeveralFillTheWindows() throws Exception {
        Intent asked = openFromCell(0);
        assertEquals("singleopen", asked.getStringExtra("type"));
        assertEquals("live", asked.getStringExtra("source"));
        answer(asked, Activity.RESULT_OK, new Intent().putExtra("channelId", channels.get(2).getId()));
        awaitPlayed(0);
        assertEquals(2, channelIn(0));

        // Several channels at once (result 1, "gIds") fill the windows in order.
        ArrayList<Integer> ids = new ArrayList<Integer>(Arrays.asList(channels.get(1).getId(),
                channels.get(3).getId()));
        answer(openFromCell(1), 1, new Intent().putIntegerArrayListExtra("gIds", ids));
        awaitPlayed(1);
        assertEquals(1, channelIn(0));
        assertEquals(3, channelIn(1));
    }

    @Test
    public void aSnapshotOfThePlayingWindowLandsInTheSnapshotFolder() throws Exception {
        playOne(0, 0);
        tap(R.id.menu_capture);
        String[] shots = new File(SDCardUtil.getSDCardPath() + "/snapshot/").list();
        assertNotNull(shots);
        assertEquals(Arrays.toString(shots), 1, shots.length);
    }

    @Test
    public void theRecordButtonRecordsTheWindowToAFileAndStops() throws Exception {
        playOne(0, 0);
        tap(R.id.menu_record);
        assertTrue(window.isRecording(0));
        // A stop within a second of the start is refused (wall clock).
        tap(R.id.menu_record);
        assertTrue(window.isRecording(0));
        Thread.sleep(1000);
        tap(R.id.menu_record);
        assertFalse(window.isRecording(0));
        String[] video = new File(SDCardUtil.getSDCardPath() + "/snapshot/video/").list();
        Arrays.sort(video);
        assertEquals(2, video.length);
        assertTrue(video[0], video[0].endsWith(".dav") && video[1].endsWith(".jpg"));
    }
}
