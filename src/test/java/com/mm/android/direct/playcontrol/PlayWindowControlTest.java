/*
 * Builds a PlayWindow wired to a PlayWindowControl, with a proxy PlayCallback that logs every call
 * as a name plus its arguments, and opens channel 0 of a stored recorder in window 0. With the
 * right password the test expects a stream request, a player result and stream-played. It then
 * checks that a snapshot and a started-then-stopped recording are written under the snapshot
 * folder. With a wrong password the player result carries the SDK's error code, which ErrorHelper
 * turns into the password message, and capture writes nothing.
 */
package com.mm.android.direct.playcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.mm.Api.DirectRTCamera;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.buss.SimDevices;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The live preview's use of the play control: a channel opened in window 0, snapshots, recordings, a failed login. */
@RunWith(RobolectricTestRunner.class)
public class PlayWindowControlTest {
    // What the SDK sets for a wrong password
    private static final int ERR_PASSWORD = 0x80000064;

    /**
     * Copy-on-write because callbacks may arrive off the test thread while the test reads the
     * list.
     */
    private final List<String> told = new CopyOnWriteArrayList<String>();
    private Application app;
    private PlayWindow window;
    private PlayWindowControl control;

    @Before
    public void showPreview() {
        app = RuntimeEnvironment.getApplication();
        // The phone's storage, with 4 GB free
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(SDCardUtil.getSDCardPath(), 1 << 20, 1 << 20, 1 << 20);
        // The screen hears what the play control tells it, by method and arguments.
        PlayCallback screen = (PlayCallback) Proxy.newProxyInstance(PlayCallback.class.getClassLoader(),
                new Class<?>[] {PlayCallback.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        told.add(method.getName() + Arrays.toString(args));
                        // Callbacks that return boolean get false; the rest get null.
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
        window = new PlayWindow(app, null);
        control = new PlayWindowControl();
        control.setCallBack(screen);
        window.init(16, 4, 0);
        // The control is both the window listener and the player listener, so it hears cell events
        // and stream results alike.
        window.setWindowListener(control);
        window.setPlayerEventListener(control);
        window.setWindowPolicy(new CustomPolicy());
        window.setCellSelected(0);
        control.setPlayWindow(window);
    }

    @After
    public void closePreview() {
        // closeAll runs before unInit so any stream still open is stopped, and only then does
        // SimDevices.shutDown run.
        control.closeAll();
        control.unInit();
        SimDevices.shutDown();
    }

    /** The recorder stored with its 4 channels, and its channel 0 opened in window 0 as the preview opens one. */
    private void open(String password) {
        Device device = SimDevices.recorder(0, password);
        device.setChannelCount(4);
        assertTrue(DeviceManager.instance().insertCloudDevice(device, "Channel ", "Alarm "));
        // Fetched back so the device carries its database id for the login parameters and channel
        // names.
        device = DeviceManager.instance().getAllDevice(device.getType()).get(0);
        DirectRTCamera camera = new DirectRTCamera();
        camera.loginParam = LoginModule.instance().getLoginParam(device);
        camera.channel = 0;
        camera.streamType = 1;
        window.addCamera(0, camera);
        window.playAsync(0);
    }

    @Test
    public void aPlayedChannelIsReportedAndItsSnapshotAndRecordingLandInTheSnapshotFolder() throws Exception {
        open("admin123");
        SimDevices.await(told, 3);
        assertEquals(Arrays.asList("onStreamStartRequest[0]", "onPlayerResult[0, 1, 0]", "onStreamPlayed[0]"), told);
        // Channel names are the prefix given at insert plus a number counting from 1, so channel 0
        // is "Channel 1".
        assertEquals("Channel 1", control.getChannelByWindowIndex(0).getName());

        File snapshots = new File(SDCardUtil.getSDCardPath() + "/snapshot/");
        control.capture(0, 0);
        String[] shots = snapshots.list();
        // Exactly one file, named as fourteen digits plus .jpg, and not empty.
        assertEquals(1, shots.length);
        assertTrue(shots[0], shots[0].matches("\\d{14}\\.jpg") && new File(snapshots, shots[0]).length() > 0);

        told.clear();
        // startRecord returns 1 and reports success at once, but stopRecord's result comes later,
        // hence the await for a second callback.
        assertEquals(1, control.startRecord(0, snapshots + "/video/", 1));
        assertEquals("onRecordResult[0, true, 0]", told.get(0));
        control.stopRecord(0, 1);
        SimDevices.await(told, 2);
        assertEquals("onRecordStop[0, 0]", told.get(1));
        List<String> video = Arrays.asList(new File(snapshots, "video").list());
        // A recording leaves a .dav file and a .jpg that share the same 14-digit stem.
        assertEquals(2, video.size());
        String name = video.get(0).substring(0, 14);
        assertTrue(video.toString(), video.containsAll(Arrays.asList(name + ".dav", name + ".jpg")));
    }

    @Test
    public void aFailedLoginReachesTheScreenAsItsError() throws Exception {
        open("wrong");
        SimDevices.await(told, 2);
        // The error code arrives as the player result's second argument, the same value
        // ErrorHelper maps below.
        assertEquals(Arrays.asList("onStreamStartRequest[0]", "onPlayerResult[0, " + ERR_PASSWORD + ", 0]"), told);
        assertEquals(app.getString(R.string.error_login_password), ErrorHelper.getError(ERR_PASSWORD, app));
        // No stream was played, so capture has nothing to save and the snapshot folder is never
        // created.
        assertFalse(window.isStreamPlayed(0));
        control.capture(0, 0);
        assertFalse(new File(SDCardUtil.getSDCardPath() + "/snapshot/").exists());
    }
}
