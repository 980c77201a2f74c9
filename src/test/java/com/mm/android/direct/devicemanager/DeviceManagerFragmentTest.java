/*
 * Tests the device list fragment against a simulated recorder that setUp stores with four
 * channels. One test checks the rows, and checks that a device added behind the list's back
 * appears once the hosting screen is paused and resumed. The other deletes the device through the
 * row popup and the confirm dialog. It then checks that the device's channels, push items and
 * stored push message are gone, and that the device itself no longer holds this install's push
 * subscription.
 */
package com.mm.android.direct.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.push.PushMessageManager;
import com.mm.buss.SimDevices;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.LoginModule;
import com.mm.buss.push.PushConfigServer;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.params.IN_PushAlarm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerFragmentTest {
    private Device nvr;

    @Before
    public void storeARecorder() {
        SimDevices.boot();
        assertTrue(DeviceManager.instance().addDevice(SimDevices.recorder(0, "admin123")));
        // The id comes from the "devices" sequence, that is, the id just assigned to the added
        // recorder.
        nvr = DeviceManager.instance().getDeviceByID(DBHelper.instance().getSequence("devices"));
        // Four channels are stored under the device so that deleting it has rows to drop.
        ChannelManager.instance().insertChannelsByDid(nvr.getId(), 4, "Channel");
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    @Test
    public void theListShowsTheStoredDevicesAndIsReloadedWhenShownAgain() {
        DeviceManagerFragment fragment = FromAppStart.openDeviceManager();
        ListView list = FromAppStart.list(fragment);
        // one header row, then the device
        assertEquals(2, list.getCount());
        assertEquals(nvr.getDeviceName(),
                ((TextView) list.getChildAt(1).findViewById(R.id.device_item_desc)).getText().toString());

        // a device stored by another screen shows when the list comes back
        assertTrue(DeviceManager.instance().addDevice(SimDevices.recorder(0, "admin123")));
        FromAppStart.comeBack();
        // The header plus two devices now gives three rows.
        assertEquals(3, FromAppStart.list(fragment).getCount());
    }

    @Test
    public void deletingADeviceStopsItsPushAndDropsItsChannelsAndMessages() throws InterruptedException {
        // the device subscribed to alarm push for this install, as the push settings leave it, and one message
        String token = FirebaseInstanceId.getInstance().getToken();
        long handle = LoginModule.instance().getLoginHandle(nvr).handle;
        IN_PushAlarm subscription = new IN_PushAlarm();
        subscription.strRegisterId = token;
        // A return of 0 means the device accepted the subscription; getConfig below uses the same
        // convention.
        assertEquals(0, PushConfigServer.instance().startPushAlarm(handle, subscription));
        assertTrue(PushManager.instance().insertPushItem(new PushItem(0, nvr.getId(), "uid", "VideoMotion", 0, 0)));
        // The value's second field is the recorder's id, which ties this stored message to the
        // device being deleted.
        RuntimeEnvironment.getApplication().getSharedPreferences("pushMessage", Context.MODE_PRIVATE).edit()
                .putString("7", "VideoMotion::" + nvr.getId() + "::0::Channel 1::2024-05-01 08:00:00::0::0::7::0")
                .commit();

        DeviceManagerFragment fragment = FromAppStart.openDeviceManager();
        FromAppStart.tapDevice(fragment, 0).getContentView().findViewById(R.id.devicemanager_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion completes off the main thread, so the store is polled for up to about 5 s. A
        // last idle afterwards lets the list redraw.
        for (int i = 0; i < 500 && !DeviceManager.instance().getAllDevice(0).isEmpty(); i++) {
            FromAppStart.idle();
            Thread.sleep(10);
        }
        FromAppStart.idle();
        assertTrue(DeviceManager.instance().getAllDevice(0).isEmpty());
        // Only the header row remains.
        assertEquals(1, FromAppStart.list(fragment).getCount());
        assertTrue(ChannelManager.instance().getChannelsByDid(nvr.getId()).isEmpty());
        assertTrue(PushManager.instance().getPushItemsByDid(nvr.getId()).isEmpty());
        assertTrue(PushMessageManager.instance(fragment.getActivity()).getAllMessages().isEmpty());

        // the device no longer holds this install's subscription
        PushConfigServer.PushConfig onDevice = new PushConfigServer.PushConfig();
        // A separate login handle is used to read the device's PushNotification config after the
        // delete.
        long again = LoginModule.instance().getLoginHandle(SimDevices.recorder(99, "admin123")).handle;
        assertEquals(0, CommonConfigServer.instance().getConfig(again, "PushNotification", -1, onDevice));
        // The subscription keyed by this install's token must be gone.
        assertFalse(onDevice.stuSubscriptions.containsKey(token));
    }
}
