/*
 * Drives the live preview's memory switch from start to finish. Two channels are played, then the
 * switch closes them and keeps the layout, then a second press restores them. Last, a device with
 * privacy enabled blocks the restore. A dynamic proxy acts as the screen callback and a
 * main-looper handler as the fragment's handler, and both append to one shared list that each step
 * asserts on and clears. Setup wires the play window and the manager to each other and stores a
 * simulated four-channel recorder; teardown closes and releases them and shuts the simulated
 * devices down.
 */
package com.mm.android.direct.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.company.NetSDK.CFG_SECURITY_ALARMS_PRIVACY;
import com.mm.Api.DirectBaseCamera;
import com.mm.android.direct.playcontrol.CustomPolicy;
import com.mm.buss.SimDevices;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.MemoryChannelManager;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The live preview's memory: the layout is kept when the windows are closed and played again on restore. */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewManagerTest {
    /**
     * A CopyOnWriteArrayList, so entries appended by callbacks can interleave with
     * SimDevices.await reading it without a ConcurrentModificationException.
     */
    private final List<String> told = new CopyOnWriteArrayList<String>();
    private PlayWindow window;
    private LivePreviewManager manager;
    private Device device;

    @Before
    public void showPreview() {
        Application app = RuntimeEnvironment.getApplication();
        // The screen hears the preview callbacks and the handler's messages.
        PreviewCallback screen = (PreviewCallback) Proxy.newProxyInstance(PreviewCallback.class.getClassLoader(),
                new Class<?>[] {PreviewCallback.class}, new InvocationHandler() {
                    // Only the three callbacks the test checks are recorded, each with its
                    // arguments, so onChangeSplit(4) becomes "onChangeSplit[4]"; every other call
                    // is ignored.
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        if (name.equals("onChangeSplit") || name.equals("onCloseAll") || name.equals("onMemoryDisplay")) {
                            told.add(name + (args == null ? "" : Arrays.toString(args)));
                        }
                        // Boolean methods get false because returning null from a proxy for a
                        // primitive boolean return would fail when unboxed.
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages are recorded by their what code alone, so the privacy notice shows up
                // as "message 108".
                told.add("message " + msg.what);
            }
        };
        // As LivePreviewFragment.initPlayView sets it up
        window = new PlayWindow(app, null);
        manager = new LivePreviewManager();
        window.init(16, 4, 0);
        window.setWindowListener(manager);
        window.setPlayerEventListener(manager);
        window.setWindowPolicy(new CustomPolicy());
        window.setCellSelected(0);
        // The manager gets the window, handler and callback here, so every later play or restore
        // can reach the screen and the test's list.
        manager.setPlayWindow(window);
        manager.setHandler(handler);
        manager.setCallBack(screen);

        device = SimDevices.recorder(0, "admin123");
        device.setChannelCount(4);
        assertTrue(DeviceManager.instance().insertCloudDevice(device, "Channel ", "Alarm "));
        // Re-read from DeviceManager so the device carries the id assigned on insert, which the
        // channel lookup below depends on.
        device = DeviceManager.instance().getAllDevice(device.getType()).get(0);
    }

    @After
    public void closePreview() {
        // Windows are closed before unInit, and the simulated devices go last so the next test
        // starts with none.
        manager.closeAll();
        manager.unInit();
        SimDevices.shutDown();
    }

    /**
     * Maps the camera in a window back to its stored channel; an empty window would make channel
     * null and throw here.
     */
    private int channelIn(int winIndex) {
        Channel channel = manager.cameraToChannel((DirectBaseCamera) window.getCamera(winIndex));
        return channel.getId();
    }

    @Test
    public void theClosedLayoutComesBackUnlessTheDeviceIsPrivate() throws Exception {
        List<Channel> channels = ChannelManager.instance().getChannelsByDid(device.getId());
        int second = channels.get(1).getId();
        int fourth = channels.get(3).getId();
        // Played as fourth then second, not in id order, so the restore must keep the window
        // order: window 0 gets the fourth channel, window 1 the second.
        manager.playChannels(Arrays.asList(fourth, second));

        // The memory button with windows open: the layout is kept and every window closed.
        manager.onMemorySwitchClick();
        // Closing with the layout kept tells the screen nothing but onCloseAll, with no split
        // change.
        assertEquals(Arrays.asList("onCloseAll"), told);
        assertEquals(Arrays.asList(fourth, second), MemoryChannelManager.instance().getMemoryChannel().getChannelIds());
        assertTrue(window.getAllCameras().isEmpty());

        // With no window open it restores the kept split and channels in their windows.
        told.clear();
        manager.onMemorySwitchClick();
        // The restore finishes asynchronously, so this waits until two callbacks have arrived.
        SimDevices.await(told, 2);
        assertEquals(Arrays.asList("onMemoryDisplay", "onChangeSplit[4]"), told);
        assertEquals(fourth, channelIn(0));
        assertEquals(second, channelIn(1));

        // A device in privacy mode gives no picture: nothing is restored and the screen is told (108).
        manager.saveAndcloseAll();
        long handle = LoginModule.instance().getLoginHandle(device).handle;
        CFG_SECURITY_ALARMS_PRIVACY privacy = new CFG_SECURITY_ALARMS_PRIVACY();
        privacy.bEnable = true;
        // A result of 0 means the privacy config was accepted by the simulated recorder.
        assertEquals(0, CommonConfigServer.instance().setConfig(handle, "SecurityAlarmsPrivacy", -1, privacy));
        told.clear();
        manager.onMemorySwitchClick();
        SimDevices.await(told, 2);
        assertEquals(Arrays.asList("onMemoryDisplay", "message 108"), told);
        // Window 0 stays empty because the privacy check stopped playback.
        assertNull(window.getCamera(0));
    }
}
