/*
 * Drives the remote-config menu of a simulated recorder along the app's own path, and checks the
 * rows the menu lists and the screens and device calls its rows lead to. Before each test, setUp
 * boots the simulation, stores one recorder with four channel rows and opens the menu through
 * RemoteConfigMenu.open. The tests share that helper and its activity, and poll the main looper in
 * 10 ms steps until a started screen or a toast appears.
 */
package com.mm.android.direct.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.remoteconfig.alarmmotion.AlarmMotionActivity;
import com.mm.android.direct.remoteconfig.encode.ChannelConfigActivity;
import com.mm.android.direct.remoteconfig.encode.EncodeManager;
import com.mm.buss.SimDevices;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeleConfigListActivityTest {
    private RemoteConfigMenu menu;
    private TeleConfigListActivity activity;
    private Device nvr;

    @Before
    public void openFromTheDeviceList() throws InterruptedException {
        SimDevices.boot();
        assertTrue(DeviceManager.instance().addDevice(SimDevices.recorder(0, "admin123")));
        // The recorder is found by the newest id the devices sequence handed out, so this lookup
        // must come straight after addDevice.
        nvr = DeviceManager.instance().getDeviceByID(DBHelper.instance().getSequence("devices"));
        // its channel rows, as adding a device stores them
        ChannelManager.instance().insertChannelsByDid(nvr.getId(), 4, "Channel");
        // open asserts that the started intent carries this id as its "id" extra, so it must be
        // the id of the device list's first row.
        menu = RemoteConfigMenu.open(nvr.getId());
        activity = menu.activity;
    }

    @After
    public void shutDown() {
        // unInit runs before the simulation stops; the encode test leaves fetched encode data in
        // this singleton.
        EncodeManager.instance().unInit();
        SimDevices.shutDown();
    }

    @Test
    public void theMenuOfARecorderWithAlarmInputsAndNoFlashLight() throws InterruptedException {
        assertEquals(activity.getString(R.string.fun_remote_config),
                ((TextView) activity.findViewById(R.id.title_center)).getText().toString());
        List<String> top = menu.rows();
        // Seven top-level titles are expected once the capability answer has been applied.
        assertEquals(7, top.size());
        assertTrue(top.contains(activity.getString(R.string.remote_alarm)));

        // the alarm group opens on its rows: no PIR row, no flash light on this recorder
        menu.press(R.string.remote_alarm);
        List<String> opened = menu.rows();
        // rows() is read again because pressing the group changes what the adapter lists; 8 titles
        // are expected with the alarm group open.
        assertEquals(8, opened.size());
        assertTrue(opened.contains(activity.getString(R.string.remote_alarm_motion)));

        // tap polls up to 1000 rounds 10 ms apart, so null here means no screen was started within
        // about ten seconds.
        Intent alarm = menu.tap(R.string.remote_alarm_motion);
        assertNotNull(alarm);
        assertEquals(AlarmMotionActivity.class.getName(), alarm.getComponent().getClassName());
        // The simulated recorder's 4 alarm inputs and 2 outputs reach the motion screen as extras.
        assertEquals(4, alarm.getIntExtra("alarmInCount", 0));
        assertEquals(2, alarm.getIntExtra("alarmOutCount", 0));
    }

    @Test
    public void theEncodeRowOpensTheChannelEditor() throws InterruptedException {
        Intent encode = menu.tap(R.string.remote_encode);
        assertNotNull(encode);
        assertEquals(ChannelConfigActivity.class.getName(), encode.getComponent().getClassName());
        // One name for each of the 4 channel rows inserted in setUp.
        assertEquals(4, encode.getStringArrayListExtra("channelNames").size());
        assertNotNull(EncodeManager.instance().getEncodeInfo());
    }

    @Test
    public void theTimeSyncRowSetsTheDeviceClockOnceConfirmed() throws InterruptedException {
        menu.press(R.string.remote_system);
        // The time-sync row is listed only inside the system group, so the group must be pressed
        // first; press fails if the title is missing.
        menu.press(R.string.remote_time_sync);
        // Toasts are cleared before confirming, so the wait below stops only on the toast from the
        // sync answer.
        ShadowToast.reset();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(activity.getString(R.string.sync_time_ok), ShadowToast.getTextOfLatestToast());
    }
}
