/*
 * Runs PlaybackPictureManager.playByPictures against a stored recorder and records, through a
 * proxy callback, each call the manager makes except the frequent progress ones. The callbacks
 * arrive while the test waits, so it polls the list until onFinish. It then checks the whole
 * sequence: play started, device and channel announced, the one picture shown from the base
 * folder, play stopped, finish. The fetched file must not be empty.
 */
package com.mm.android.direct.playbackimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.mm.android.direct.utility.SDCardUtil;
import com.mm.buss.SimDevices;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.TimeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Picture playback of a channel: the pictures of the range are fetched to the phone and shown in turn. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackPictureManagerTest {
    /**
     * Copy-on-write because the callback adds entries while the test thread reads the list.
     */
    private final List<String> told = new CopyOnWriteArrayList<String>();
    private PlaybackPictureManager manager;

    @After
    public void shutDown() {
        manager.unInit();
        SimDevices.shutDown();
    }

    @Test
    public void thePictureOfTheRangeIsFetchedShownAndThePlayFinishes() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Device device = SimDevices.recorder(0, "admin123");
        device.setChannelCount(4);
        assertTrue(DeviceManager.instance().insertCloudDevice(device, "Channel ", "Alarm "));
        device = DeviceManager.instance().getAllDevice(device.getType()).get(0);

        manager = new PlaybackPictureManager();
        String folder = SDCardUtil.getSDCardPath() + "/snapshot/playback/";
        manager.setBaseFilePath(folder);
        manager.setCallback((PlaybackPictureCallBack) Proxy.newProxyInstance(
                PlaybackPictureCallBack.class.getClassLoader(), new Class<?>[] {PlaybackPictureCallBack.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // changeProgress and setProgressTime are left out because how often they
                        // fire depends on timing; null args means a call with no arguments.
                        if (!method.getName().equals("changeProgress") && !method.getName().equals("setProgressTime")) {
                            told.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                        }
                        return null;
                    }
                }));
        // The recorder took one picture on channel 0 at 08:00:05.
        manager.playByPictures(device, 0, TimeUtils.toNetTime(2024, 5, 1, 8, 0, 0),
                TimeUtils.toNetTime(2024, 5, 1, 8, 1, 0));
        // Polls up to 300 × 10 ms, about three seconds; the sequence check below reports any
        // shortfall.
        for (int i = 0; i < 300 && !told.contains("onFinish"); i++) {
            Thread.sleep(10);
        }
        // The picture is saved in the base folder and named by its time stamp, yyyyMMddHHmmss plus
        // .jpg.
        String picture = folder + "20240501080005.jpg";
        assertEquals(Arrays.asList("onplayStateChange[true]", "startShowPicture[" + device + ", 0]",
                "showPicture[" + picture + "]", "onplayStateChange[false]", "onFinish"), told);
        assertTrue(new File(picture).length() > 0);
    }
}
