/*
 * Walks the remote-config menu to the time zone screen of a simulated recorder and saves Tokyo as
 * its zone. Saving with no city picked only shows a toast, and picking a city sends it and closes
 * the screen. The recorder's NTP config is then fetched again through GetTimeZoneTask to check
 * that the zone index and description arrived. Each save or fetch is asynchronous, so the helpers
 * poll the main looper or wait on a list.
 */
package com.mm.android.direct.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.company.NetSDK.CFG_NTP_INFO;
import com.mm.android.direct.gdmssphone.R;
import com.mm.buss.SimDevices;
import com.mm.buss.querystate.GetTimeZoneTask;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.StringUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceSelectTimeZoneActivityTest {
    /**
     * Results of GetTimeZoneTask are collected here for fetch to wait on.
     */
    private final List<CFG_NTP_INFO> got = new ArrayList<CFG_NTP_INFO>();
    private Device nvr;

    @Before
    public void boot() {
        SimDevices.boot();
        assertTrue(DeviceManager.instance().addDevice(SimDevices.recorder(0, "admin123")));
        // Read back by the id just assigned so the device holds its stored id.
        nvr = DeviceManager.instance().getDeviceByID(DBHelper.instance().getSequence("devices"));
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    private CFG_NTP_INFO fetch() throws InterruptedException {
        new GetTimeZoneTask(nvr, new GetTimeZoneTask.GetTimeZoneResult() {
            public void OnGetTimeZoneResult(int result, CFG_NTP_INFO info) {
                // A result other than 0 fails inside the callback.
                assertEquals(0, result);
                got.add(info);
            }
        }).execute();
        SimDevices.await(got, 1);
        // Removing the result leaves the list empty for the next fetch.
        return got.remove(0);
    }

    private String toastAfterSave(DeviceSelectTimeZoneActivity activity) throws InterruptedException {
        // Reset so a toast left from an earlier save is not taken for this one.
        ShadowToast.reset();
        activity.findViewById(R.id.title_right_image).performClick();
        // Polls for up to 1000 rounds of 10 ms, about 10 s, while the save runs, idling the main
        // looper so the toast can be shown.
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theCityTappedSetsTheDevicesTimeZone() throws InterruptedException {
        // the remote-config menu's time zone row, in the system group: confirmed, the device's zone fetched
        RemoteConfigMenu menu = RemoteConfigMenu.open(nvr.getId());
        menu.press(R.string.remote_system);
        menu.press(R.string.remote_time_zone);
        // The time zone row first asks for confirmation, and only then is the device's zone
        // fetched and the screen started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = null;
        // Same polling as above, until the screen's intent is recorded or 10 s pass.
        for (int i = 0; i < 1000 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(menu.activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals(DeviceSelectTimeZoneActivity.class.getName(), intent.getComponent().getClassName());
        DeviceSelectTimeZoneActivity activity = Robolectric.buildActivity(DeviceSelectTimeZoneActivity.class, intent)
                .setup().get();
        // no city tapped: nothing is sent
        assertEquals(activity.getString(R.string.empty_timezone), toastAfterSave(activity));

        List<CityHelper.City> cities = CityHelper.getHelper().getCityList(activity);
        int tokyo = -1;
        for (CityHelper.City city : cities) {
            if (city.getName().equals("Tokyo")) {
                // The city id is used both as the list position clicked below and as an index into
                // cities, so it must match the city's place in the list.
                tokyo = city.getId();
            }
        }
        ListView list = (ListView) activity.findViewById(R.id.time_zone_list);
        shadowOf(list).performItemClick(tokyo);
        assertEquals(activity.getString(R.string.time_zone_sync_ok), toastAfterSave(activity));
        // A successful sync closes the screen.
        assertTrue(activity.isFinishing());

        CFG_NTP_INFO stored = fetch();
        assertEquals(cities.get(tokyo).getTimeZoneIndex(), stored.emTimeZoneType);
        // The description comes back as a byte array and is turned into a string before it is
        // compared.
        assertEquals("Tokyo", StringUtility.byteArray2String(stored.szTimeZoneDesc));
    }
}
