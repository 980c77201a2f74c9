/*
 * Checks, through the app's screens under Robolectric, that deleting an alarm panel from the panel
 * list also removes the panel's push subscription. The test stores a panel and subscribes it
 * through PushHelper, then walks from the home screen into the alarm module's panel list, deletes
 * the last row and confirms. The subscriptions helper reads the count from the panel's
 * PushNotification config before and after the deletion, logging out after each read. tearDown
 * logs out every session, cleans up the SDK and releases DoorActivityTest's tap guard, so later
 * tests start without any of them.
 */
package com.mm.android.direct.alarm.boxmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.door.DoorActivityTest;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.push.PushHelper;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.LoginModule;
import com.mm.buss.push.PushConfigServer;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.DBHelper;
import com.mm.db.DeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BoxManagerFragmentTest {

    @After
    public void tearDown() {
        LoginModule.instance().logOutAll();
        INetSDK.Cleanup();
        DoorActivityTest.releaseTapGuard();
    }

    private static int subscriptions(AlarmBoxDevice panel) {
        // Gets a login handle for the panel and reads its PushNotification config for channel -1
        // into config; a nonzero return fails the assertion before the count is read.
        long handle = LoginModule.instance().getLoginHandle(panel).handle;
        PushConfigServer.PushConfig config = new PushConfigServer.PushConfig();
        assertEquals(0, CommonConfigServer.instance().getConfig(handle, "PushNotification", -1, config));
        // Logging out after each read leaves no session open between the count taken before the
        // deletion and the one taken after it.
        LoginModule.instance().logOutAll();
        return config.stuSubscriptions.size();
    }

    @Test
    public void deletingAPanelCancelsItsPushSubscription() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmBoxDevice panel = new AlarmBoxDevice();
        panel.setType(2);
        panel.setDeviceName("Panel");
        panel.setIp("SIMBOX0000001");
        panel.setPort("37777");
        panel.setDeviceType(0);
        panel.setUserName("admin");
        panel.setPassWord("admin123");
        panel.setUid("uid-panel");
        panel.setAlarm(true);
        DeviceManager.instance().addDevice(panel);
        // The devices sequence gives the id of the row just added, so later lookups by id find
        // this panel.
        panel.setId(DBHelper.instance().getSequence("devices"));
        // subscribed as the panel editor subscribes it
        long handle = LoginModule.instance().getLoginHandle(panel).handle;
        // Subscribes with the same arguments the panel editor passes; the count of 1 checked next
        // is the baseline that the deletion must bring to 0.
        assertTrue(PushHelper.instance().startPushAlarmCfg(handle, PushHelper.instance().getRegisterID(app),
                app.getPackageName().replace(".", "_") + "_alarmbox", 500654080L,
                PushHelper.instance().getDoorPushMap(), panel.getUid(), "Panel"));
        assertEquals(1, subscriptions(panel));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Advances the main looper 600 ms so delayed work posted during the home screen's startup
        // runs before the tap.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        home.findViewById(R.id.alarm_module_area).performClick();
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        ShadowLooper.idleMainLooper();
        ListView menu = (ListView) alarm.findViewById(R.id.alarm_menu_list);
        // Position 1 of the side menu opens the panel list.
        menu.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        ListView boxes = (ListView) alarm.findViewById(R.id.alarmBox_list);
        ListAdapter adapter = boxes.getAdapter();
        // The panel stored above is expected as the last row; its view is built straight from the
        // adapter so its delete button can be clicked without laying out the list.
        int row = adapter.getCount() - 1;
        adapter.getView(row, null, boxes).findViewById(R.id.alarmbox_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion finishes off the main thread, so this polls up to 500 rounds of 10 ms,
        // about 5 s, idling the looper each round, until the panel is gone from the database.
        for (int i = 0; i < 500 && DeviceManager.instance().getDeviceByID(panel.getId()) != null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertNull(DeviceManager.instance().getDeviceByID(panel.getId()));
        // Passes only if deleting the panel also cancelled its subscription on the device.
        assertEquals(0, subscriptions(panel));
    }
}
