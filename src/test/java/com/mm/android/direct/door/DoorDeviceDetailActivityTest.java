/*
 * Drives the door station editor through the door screen and checks that each save reaches both
 * the local device store and the simulated station. A first editor, started from the add button,
 * must refuse an empty name. It then saves a new station, and the test reads the push subscription
 * back from the station and feeds the editor's result to the door screen's list. Two more editors,
 * built from the list row's edit intent, rename the station and then switch push off. Each step is
 * checked through the stored device, its subscription flag and the number of phones a simulated
 * ring reaches.
 */
package com.mm.android.direct.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.view.View;

import com.company.NetSDK.DeviceWorld;
import com.mm.android.direct.gdmssphone.R;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.company.NetSDK.INetSDK;
import com.mm.buss.login.LoginModule;
import com.mm.buss.push.PushConfigServer;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.params.IN_PushAlarm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DoorDeviceDetailActivityTest {

    /**
     * Runs after each test, so a later test that logs in to the same simulated station starts from
     * no open login.
     */
    @After
    public void tearDown() {
        LoginModule.instance().logOutAll();
        // the simulated devices back as shipped (a talk or subscription left on a station would carry over)
        INetSDK.Cleanup();
        // Resets state kept by the DoorActivityTest helpers, so it does not carry into the next
        // test.
        DoorActivityTest.releaseTapGuard();
    }

    /**
     * Sets the text directly, with no key events; the editor reads the field only when save is
     * clicked.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Saves and waits until the editor closes (a subscription talks to the station first). */
    private static void saveAndWait(final Activity editor) throws Exception {
        // The title's right image is the editor's save button.
        editor.findViewById(R.id.title_right_image).performClick();
        // The editor finishes itself only after a save succeeds, so polling isFinishing waits out
        // the work with the station.
        DoorActivityTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        });
    }

    /** The station's push subscriptions, read from the station. */
    private static PushConfigServer.PushConfig subscriptions(Device station) {
        // Needs an open login to the station; the save that subscribed the phone leaves one in
        // LoginModule.
        long handle = LoginModule.instance().getLoginHandle(station).handle;
        PushConfigServer.PushConfig config = new PushConfigServer.PushConfig();
        // A nonzero return fails the test here instead of handing back an empty config.
        assertEquals(0, CommonConfigServer.instance().getConfig(handle, "PushNotification", -1, config));
        return config;
    }

    @Test
    public void addWithPushEditKeepsTheSubscriptionThenPushOffCancelsIt() throws Exception {
        DoorActivity door = DoorActivityTest.openDoor();
        View preview = DoorActivityTest.content(door).getView();
        preview.findViewById(R.id.door_device_add).performClick();
        // Robolectric only records the started intent, so the test builds the editor itself from
        // it.
        Intent add = shadowOf(door).getNextStartedActivity();
        DoorDeviceDetailActivity editor = Robolectric.buildActivity(DoorDeviceDetailActivity.class, add).setup().get();

        // an empty name is refused with the app's message and nothing is stored
        type(editor, R.id.device_edit_name, "");
        // Saving with the name empty must stop at validation, before anything is stored.
        editor.findViewById(R.id.title_right_image).performClick();
        assertEquals(editor.getString(R.string.dev_msg_name_null),
                ((EditText) editor.findViewById(R.id.device_edit_name)).getError().toString());
        // Type 1 is the list the stored station is read from below, so an empty list proves
        // nothing was saved.
        assertTrue(DeviceManager.instance().getAllDevice(1).isEmpty());

        // push is on for a new station: saving subscribes the phone on the station
        type(editor, R.id.device_edit_name, "Gate");
        type(editor, R.id.device_edit_address, "SIMVTO0000001");
        type(editor, R.id.device_edit_password, "admin123");
        saveAndWait(editor);
        List<Device> stored = DeviceManager.instance().getAllDevice(1);
        assertEquals(1, stored.size());
        DoorDevice station = (DoorDevice) stored.get(0);
        // A subscribe flag of 1 means the save left push on and subscribed the phone.
        assertEquals(1, station.getSubscribe());
        // Takes the first subscription in the map; the checks below tie it to this station's uid
        // and the unanswered-call event.
        IN_PushAlarm subscription = subscriptions(station).stuSubscriptions.values().iterator().next();
        assertEquals(station.getUid(), subscription.strDevID);
        assertNotNull(subscription.mapPushList.get("CallNoAnswered"));
        // Hands the editor's result back to the door screen, which is what refreshes its device
        // list.
        shadowOf(door).receiveResult(add, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        ListView list = (ListView) preview.findViewById(R.id.door_device_list);
        assertEquals(1, list.getAdapter().getCount());

        // rename it: the station's pushes still find it
        list.getAdapter().getView(0, null, list).findViewById(R.id.device_edit).performClick();
        // The row's edit button started a new editor; its intent is reused for both edits below.
        Intent edit = shadowOf(door).getNextStartedActivity();
        editor = Robolectric.buildActivity(DoorDeviceDetailActivity.class, edit).setup().get();
        type(editor, R.id.device_edit_name, "Front gate");
        saveAndWait(editor);
        Device renamed = DeviceManager.instance().getDeviceByID(station.getId());
        assertEquals("Front gate", renamed.getDeviceName());
        // The uid must survive the rename, since the station's subscription is tied to it.
        assertEquals(station.getUid(), renamed.getUid());
        // One entry from a simulated ring at the station's serial shows the subscription still
        // reaches the phone.
        assertEquals(1, DeviceWorld.ring("SIMVTO0000001").size());

        // push switched off in the editor: the station drops the phone's calls
        editor = Robolectric.buildActivity(DoorDeviceDetailActivity.class, edit).setup().get();
        editor.findViewById(R.id.subscribeitemimage).performClick();
        // Switching push off works in the background; waiting for the stored flag to reach 0 marks
        // the end of that work.
        DoorActivityTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return ((DoorDevice) DeviceManager.instance().getDeviceByID(station.getId())).getSubscribe() == 0;
            }
        });
        // Runs anything the unsubscribe posted to the main thread before the station is rung
        // again.
        ShadowLooper.idleMainLooper();
        assertEquals(0, DeviceWorld.ring("SIMVTO0000001").size());
    }
}
