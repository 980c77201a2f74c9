/*
 * Checks the colour-setting screen end to end against a simulated recorder that is stored in
 * setUp. The screen is reached from the device list's popup, its values are reset, and brightness
 * is picked through the DataSelector list. The save is then awaited by polling for the toast.
 * Afterwards the values are read back from the device with QueryColorTask, whose callback fills
 * the shared list that fetch drains.
 */
package com.mm.android.direct.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.buss.SimDevices;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorSettingActivityTest {
    /**
     * Receives callback results; fetch waits for one entry and removes it, so the list is empty
     * again after every read.
     */
    private final List<ColorBean> got = new ArrayList<ColorBean>();
    private Device nvr;

    @Before
    public void boot() {
        SimDevices.boot();
        assertTrue(DeviceManager.instance().addDevice(SimDevices.recorder(0, "admin123")));
        // The recorder's id is taken from the database's "devices" sequence, which holds the id
        // most recently assigned.
        nvr = DeviceManager.instance().getDeviceByID(DBHelper.instance().getSequence("devices"));
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    /** What the device holds now. */
    private ColorBean fetch() throws InterruptedException {
        // Queries channel 0; the callback asserts a zero error code before keeping the bean.
        new QueryColorTask(nvr, 0, new QueryColorTask.OnQueryColorResult() {
            public void OnQueryColorCallback(int errorCode, ColorBean color) {
                assertEquals(0, errorCode);
                got.add(color);
            }
        }).execute();
        // Waits for the callback to add its bean before it is taken off the list.
        SimDevices.await(got, 1);
        return got.remove(0);
    }

    @Test
    public void theValuesPickedAndResetAreWrittenToTheDevice() throws InterruptedException {
        // the device list's popup row "colour" asks the device, then opens the screen
        DeviceManagerFragment list = FromAppStart.openDeviceManager();
        // The popup row found by devicemanager_alarm is the one that leads to colour settings.
        // nextStarted has to poll, because the screen starts only after the device answers.
        FromAppStart.tapDevice(list, 0).getContentView().findViewById(R.id.devicemanager_alarm).performClick();
        Intent intent = FromAppStart.nextStarted(list);
        FromAppStart.assertScreen(ColorSettingActivity.class, intent);
        ColorSettingActivity activity = Robolectric.buildActivity(ColorSettingActivity.class, intent).setup().get();

        // Reset first so every value starts from a known base; the three values left untouched are
        // then expected to read 50.
        activity.findViewById(R.id.reset).performClick();
        // brightness picked from the value list
        activity.findViewById(R.id.brightness).performClick();
        Intent toList = shadowOf(activity).getNextStartedActivity();
        DataSelector selector = Robolectric.buildActivity(DataSelector.class, toList).setup().get();
        // Position 80 in the value list is brightness 80, which the read-back below checks.
        shadowOf((ListView) selector.findViewById(R.id.list)).performItemClick(80);
        // The selector's result is delivered by hand, since the two activities are built
        // separately and nothing routes it back.
        shadowOf(activity).receiveResult(toList, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        activity.findViewById(R.id.title_right_image).performClick();
        // The save finishes off the main thread, so the main looper is idled every 10 ms, for up
        // to about 10 s, until a toast appears.
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(activity.getString(R.string.common_msg_save_cfg_success), ShadowToast.getTextOfLatestToast());
        // A successful save also closes the screen.
        assertTrue(activity.isFinishing());

        ColorBean stored = fetch();
        assertEquals(80, stored.getBrightness());
        assertEquals(50, stored.getContras());
        assertEquals(50, stored.getChroma());
        assertEquals(50, stored.getSaturation());
    }
}
