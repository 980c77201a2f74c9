/*
 * Covers adding, editing and deleting an alarm panel through the panel detail screen against
 * simulated devices. Two tests reach that screen through the add picture of the empty panel screen
 * and then the add screen's choice: a QR code scan in one, Wi-Fi smart config in the other. They
 * then check the stored device, its three parts, its push subscription, NTP enabled on the panel
 * and the panel screen started for it. The third test starts from a stored panel with one message.
 * It opens the panel from the side menu's list, switches its alarm push, renames it and deletes it
 * along with its parts and messages. Push state is always read back from the panel's
 * PushNotification config.
 */
package com.mm.android.direct.alarm.boxmanager;

import static com.mm.android.direct.alarm.AlarmActivityTest.openFromHome;
import static com.mm.android.direct.alarm.AlarmActivityTest.startFromHome;
import static com.mm.android.direct.alarm.AlarmActivityTest.storeBox;
import static com.mm.android.direct.alarm.AlarmActivityTest.text;
import static com.mm.android.direct.alarm.AlarmActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.company.NetSDK.CFG_NTP_INFO;
import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.devicemanager.CaptureActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.push.PushHelper;
import com.mm.android.direct.remoteconfig.ForceSelectTimeZoneActivity;
import com.mm.android.direct.remoteconfig.account.ModifyPasswordActivity;
import com.mm.android.direct.smartconfig.SmartConfigActivity;
import com.mm.buss.SimDevices;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.LoginModule;
import com.mm.buss.push.PushConfigServer;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPartManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Messages;
import com.mm.db.MessagesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AlarmBoxDetailActivityTest {
    /**
     * Suffix of the subscription key; subscription joins it to the push registration id.
     */
    private static final String APP_ID = "com_mm_android_direct_gdmssphone_alarmbox";

    @Before
    public void boot() {
        SimDevices.boot();
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    /**
     * The looper is advanced 600 ms before the click and idled after it, so posted work from the
     * click has run when the caller asserts.
     */
    private static void tap(View view) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The panel's push subscriptions, by name (push token + "+" + app id). */
    private static PushConfigServer.PushConfig pushOn(Device box) {
        PushConfigServer.PushConfig config = new PushConfigServer.PushConfig();
        long handle = LoginModule.instance().getLoginHandle(box).handle;
        assertEquals(0, CommonConfigServer.instance().getConfig(handle, "PushNotification", -1, config));
        return config;
    }

    private static String subscription() {
        return PushHelper.instance().getRegisterID(RuntimeEnvironment.getApplication()) + "+" + APP_ID;
    }

    /** The empty panel screen's add picture, then the add screen's choice (P2P or smart config). */
    private static AlarmBoxDetailActivity addScreen(int choice) {
        // With no panel stored, the panel screen shows its empty state, whose picture starts the
        // add screen.
        AlarmActivity alarm = startFromHome();
        tap(alarm.findViewById(R.id.state_img));
        Intent add = shadowOf(alarm).getNextStartedActivity();
        assertEquals(AddAlarmBoxActivity.class.getName(), add.getComponent().getClassName());
        AddAlarmBoxActivity addActivity = Robolectric.buildActivity(AddAlarmBoxActivity.class, add).setup().get();
        tap(addActivity.findViewById(choice));
        Intent detail = shadowOf(addActivity).getNextStartedActivity();
        // The detail screen is built from the intent the add screen fired for the chosen type.
        return Robolectric.buildActivity(AlarmBoxDetailActivity.class, detail).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aPanelIsAddedByTheSerialOfItsQrCodeAndSubscribedToPush() throws Exception {
        final AlarmBoxDetailActivity detail = addScreen(R.id.alarmbox_type_p2p);
        // the serial from the QR code (the part before ":")
        tap(detail.findViewById(R.id.pic_scan));
        Intent scan = shadowOf(detail).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        Intent scanned = new Intent();
        scanned.putExtra("result", "simbox0000001:admin");
        shadowOf(detail).receiveResult(scan, Activity.RESULT_OK, scanned);
        assertEquals("simbox0000001", text(detail.getWindow().getDecorView(), R.id.alarmbox_edit_serial));
        type(detail, R.id.alarmbox_edit_name, "Home panel");
        type(detail, R.id.alarmbox_edit_password, "admin123");
        // Preview saves and logs in asynchronously, so the test polls with
        // peekNextStartedActivity, which leaves the intent queued, and then takes it with
        // getNextStartedActivity.
        tap(detail.findViewById(R.id.preview_btn));
        until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(detail).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(detail).getNextStartedActivity();

        // Type 2 lists panels; exactly one must exist after the add.
        List<Device> boxes = DeviceManager.instance().getAllDevice(2);
        assertEquals(1, boxes.size());
        Device box = boxes.get(0);
        assertEquals("Home panel", box.getDeviceName());
        // The lower-case serial from the QR code is stored upper-case as the address.
        assertEquals("SIMBOX0000001", box.getIp());
        assertTrue(box.isAlarm());
        // Three parts are read from the panel and stored under its serial as part of adding it.
        assertEquals(3, AlarmPartManager.instance().getAlarmPartByType("SIMBOX0000001").size());
        assertTrue(pushOn(box).stuSubscriptions.containsKey(subscription()));
        CFG_NTP_INFO ntp = new CFG_NTP_INFO();
        assertEquals(0, CommonConfigServer.instance().getConfig(LoginModule.instance().getLoginHandle(box).handle,
                "NTP", -1, ntp));
        // Adding the panel also turns on its NTP, read back from the panel here.
        assertTrue(ntp.bEnable);
        // the new panel's screen
        assertEquals(AlarmActivity.class.getName(), next.getComponent().getClassName());
        // The panel screen is told which panel to show by the stored device id; -1 is only the
        // default if the extra is missing.
        assertEquals(box.getId(), next.getIntExtra("box_id", -1));
    }

    @Test
    public void aPanelIsAddedThroughTheWifiSmartConfig() throws Exception {
        // the phone on the Wi-Fi network "Home"
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connection = ShadowWifiInfo.newInstance();
        // Android reports the SSID with surrounding quotes; the smart config screen shows it
        // without them.
        shadowOf(connection).setSSID("\"Home\"");
        shadowOf(wifi).setConnectionInfo(connection);

        final AlarmBoxDetailActivity detail = addScreen(R.id.alarmbox_type_smart_config);
        type(detail, R.id.alarmbox_edit_name, "Shop panel");
        type(detail, R.id.alarmbox_edit_serial, "simbox0000001");
        type(detail, R.id.alarmbox_edit_password, "admin123");
        // In smart config mode Next opens SmartConfigActivity rather than logging in from this
        // screen.
        tap(detail.findViewById(R.id.next_btn));
        Intent config = shadowOf(detail).getNextStartedActivity();
        assertEquals(SmartConfigActivity.class.getName(), config.getComponent().getClassName());

        // step 1: the Wi-Fi's password; step 2 plays it to the panel and finds the panel on the network
        final SmartConfigActivity smart = Robolectric.buildActivity(SmartConfigActivity.class, config).setup().get();
        assertEquals("Home", text(smart.getWindow().getDecorView(), R.id.ssid));
        type(smart, R.id.wifi_pwd, "wifi-secret");
        tap(smart.findViewById(R.id.next));
        // The start_preview view appears once the panel has been found, and by then the panel is
        // already stored.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return smart.findViewById(R.id.start_preview) != null;
            }
        });
        List<Device> boxes = DeviceManager.instance().getAllDevice(2);
        assertEquals(1, boxes.size());
        assertEquals("Shop panel", boxes.get(0).getDeviceName());
        assertEquals("SIMBOX0000001", boxes.get(0).getIp());

        // step 3: the panel's time zone, then its password, then the panel's screen
        tap(smart.findViewById(R.id.start_preview));
        until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(smart).peekNextStartedActivity() != null;
            }
        });
        Intent timeZone = shadowOf(smart).getNextStartedActivity();
        assertEquals(ForceSelectTimeZoneActivity.class.getName(), timeZone.getComponent().getClassName());
        // The time zone step is answered with an empty OK result, and the password screen is
        // started at once, so no wait is needed before taking it.
        shadowOf(smart).receiveResult(timeZone, Activity.RESULT_OK, new Intent());
        Intent password = shadowOf(smart).getNextStartedActivity();
        assertEquals(ModifyPasswordActivity.class.getName(), password.getComponent().getClassName());
        Intent changed = new Intent();
        changed.putExtra("sourceResult", "addDevice");
        // The password step answers with code 101 and the "addDevice" source; smart config then
        // finishes with that same code.
        shadowOf(smart).receiveResult(password, 101, changed);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return smart.isFinishing();
            }
        });
        assertEquals(101, shadowOf(smart).getResultCode());
        Device box = DeviceManager.instance().getAllDevice(2).get(0);
        assertEquals(3, AlarmPartManager.instance().getAlarmPartByType("SIMBOX0000001").size());
        assertTrue(pushOn(box).stuSubscriptions.containsKey(subscription()));

        // Passing smart config's result to the detail screen makes it start the new panel's screen
        // and finish.
        shadowOf(detail).receiveResult(config, 101, shadowOf(smart).getResultIntent());
        Intent screen = shadowOf(detail).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(box.getId(), screen.getIntExtra("box_id", -1));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aPanelIsEditedFromTheListItsPushSwitchedThenDeletedWithItsPartsAndMessages() throws Exception {
        // A stored panel with one message on channel 0, both expected to be gone after the
        // deletion.
        AlarmBoxDevice box = storeBox("admin123");
        Messages message = new Messages();
        message.setDeviceSN(box.getIp());
        message.setChannelNum(0);
        message.setAlarmType("AlarmLocal");
        message.setAlarmTime("2026-12-17 10:00:00");
        MessagesManager.instance().addMessage(message);
        ActivityController<AlarmActivity> controller = openFromHome();
        final AlarmActivity alarm = controller.get();
        // The part count reaching 3 shows the panel screen has finished loading the panel's parts.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return AlarmPartManager.instance().getAlarmPartByType("SIMBOX0000001").size() == 3;
            }
        });

        // the side menu's panel list; a row's edit
        ListView menu = (ListView) alarm.findViewById(R.id.alarm_menu_list);
        shadowOf(menu).performItemClick(1);
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) alarm.findViewById(R.id.alarmBox_list);
        shadowOf(list).populateItems();
        // Rows come after any header views, so the first panel's row is at the header count.
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("Panel", text(row, R.id.alarmbox_item_desc));
        tap(row.findViewById(R.id.top_content));
        tap(row.findViewById(R.id.alarmbox_edit));
        Intent edit = shadowOf(alarm).getNextStartedActivity();
        // Action 0 is what the edit button passes to the detail screen.
        assertEquals(0, edit.getIntExtra("action", -1));
        // The panel screen is paused while the detail screen runs and resumed afterwards so its
        // list is rebuilt with the new name.
        controller.pause();
        final AlarmBoxDetailActivity detail = Robolectric.buildActivity(AlarmBoxDetailActivity.class, edit).setup()
                .get();

        // the alarm push switch subscribes at once
        final View alarmSwitch = detail.findViewById(R.id.alarmbox_check);
        // The stored panel starts without push. The tap subscribes on the panel and sets the
        // stored isAlarm flag before any save, and the switch turns on only after that finishes.
        assertFalse(alarmSwitch.isSelected());
        tap(alarmSwitch);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return alarmSwitch.isSelected();
            }
        });
        assertTrue(DeviceManager.instance().getDeviceByID(box.getId()).isAlarm());
        assertTrue(pushOn(box).stuSubscriptions.containsKey(subscription()));

        type(detail, R.id.alarmbox_edit_name, "Shop");
        tap(detail.findViewById(R.id.title_right_image));
        until(new Callable<Boolean>() {
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        assertEquals("Shop", DeviceManager.instance().getDeviceByID(box.getId()).getDeviceName());
        controller.resume();
        ShadowLooper.idleMainLooper();
        // After resume the list is looked up and populated again, so the row reflects the stored
        // rename.
        list = (ListView) alarm.findViewById(R.id.alarmBox_list);
        shadowOf(list).populateItems();
        row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("Shop", text(row, R.id.alarmbox_item_desc));

        // delete: the panel, its parts, its messages and its push subscription go
        tap(row.findViewById(R.id.top_content));
        tap(row.findViewById(R.id.alarmbox_delete));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The empty-state view becomes visible once the only panel has been removed from the list.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return alarm.findViewById(R.id.alarmbox_no_info).getVisibility() == View.VISIBLE;
            }
        });
        assertNull(DeviceManager.instance().getDeviceByID(box.getId()));
        assertEquals(0, AlarmPartManager.instance().getAlarmPartByType("SIMBOX0000001").size());
        assertEquals(0, MessagesManager.instance().getMessageCountBySN("SIMBOX0000001"));
        // box is the object kept from storeBox, so pushOn can still query the panel after its
        // device row is gone and show that the subscription was removed.
        assertFalse(pushOn(box).stuSubscriptions.containsKey(subscription()));
    }
}
