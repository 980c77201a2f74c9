/*
 * Exercises the part detail screen opened from the part grid of the panel screen. The tests rename
 * a part, switch its alarm bell on the panel, link it to a door station or camera channel and
 * preview that channel in place of the edit form. They also save the part, refuse to save without
 * Wi-Fi, and delete the part. Setup puts the phone on connected Wi-Fi and stores a recorder with
 * two channels, a door station with one channel, and a panel. The helpers work in sequence: tap
 * settles the main looper around a click, openPart waits for the grid and builds the detail screen
 * from the fired intent, and link feeds the channel picker's answer back.
 */
package com.mm.android.direct.alarm.box;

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
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.door.DoorPreviewFragment;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.buss.SimDevices;
import com.mm.db.AlarmPart;
import com.mm.db.AlarmPartManager;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PartDetailActivityTest {
    /**
     * The recorder's second channel (number 1), linked last in the first test so it is the one
     * saved.
     */
    private Channel camera;
    /**
     * The door station's only channel; the second test deletes its device to make preview fail.
     */
    private Channel door;

    @Before
    public void boot() {
        SimDevices.boot();
        // the phone is on Wi-Fi (saving a part asks for it)
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saving checks for Wi-Fi, so every test starts connected; the second test clears this
        // entry to trigger the refusal.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        // a recorder and a door station, each with its channels stored
        DeviceManager.instance().addDevice(SimDevices.recorder(0, "admin123"));
        int recorderId = DBHelper.instance().getSequence("devices");
        ChannelManager.instance().insertChannelsByDid(recorderId, 2, "Camera ");
        camera = ChannelManager.instance().getChannelByDIDAndNum(recorderId, 1);
        // The door station is built by hand with a serial-style value in its address field, type 1
        // and a port, then stored like the recorder.
        Device vto = new Device();
        vto.setType(1);
        vto.setDeviceName("Door");
        vto.setIp("SIMVTO0000001");
        vto.setPort("37777");
        vto.setUserName("admin");
        vto.setPassWord("admin123");
        DeviceManager.instance().addDevice(vto);
        // As with the recorder, the devices sequence read straight after addDevice gives the id of
        // the door station just added.
        int vtoId = DBHelper.instance().getSequence("devices");
        ChannelManager.instance().insertChannelsByDid(vtoId, 1, "Door ");
        door = ChannelManager.instance().getChannelByDIDAndNum(vtoId, 0);
        storeBox("admin123");
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    /**
     * The looper is advanced 600 ms first so delayed work due by then runs, and idled after the
     * click so work the click posted finishes before the caller asserts.
     */
    private static void tap(View view) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The panel screen from the home screen, its parts loaded; a tap on the n-th part of the grid. */
    private static PartDetailActivity openPart(int n) throws Exception {
        // Parts load asynchronously, so the grid is polled until it is visible before any child is
        // tapped.
        final AlarmActivity alarm = startFromHome();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return alarm.findViewById(R.id.recyclerView_grid).getVisibility() == View.VISIBLE;
            }
        });
        tap(((RecyclerView) alarm.findViewById(R.id.recyclerView_grid)).getChildAt(n));
        // The part screen is started for a result; the deletion test relies on that result code.
        Intent intent = shadowOf(alarm).getNextStartedActivityForResult().intent;
        assertEquals(PartDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PartDetailActivity.class, intent).setup().get();
    }

    private static Fragment content(PartDetailActivity activity) {
        // Returns whatever fragment currently fills the content area: the edit form, or a preview
        // fragment that has replaced it.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** Picks a channel in the link list as LinkDeviceListActivity answers. */
    private static void link(PartDetailActivity activity, Channel channel) {
        // The link row launches the picker; the helper answers with RESULT_OK and the channel's id
        // and name, idles, and then checks that the edit form shows the channel's name.
        tap(activity.findViewById(R.id.link_device_row));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkDeviceListActivity.class.getName(), pick.getComponent().getClassName());
        Intent answer = new Intent();
        answer.putExtra("channelID", channel.getId());
        answer.putExtra("channelName", channel.getName());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, answer);
        ShadowLooper.idleMainLooper();
        assertEquals(channel.getName(), text(activity.getWindow().getDecorView(), R.id.part_edit_link_device_value));
    }

    @Test
    public void aPartIsRenamedItsBellSwitchedLinkedToCamerasAndDoorsAndPreviewed() throws Exception {
        final PartDetailActivity activity = openPart(0);
        assertEquals(activity.getString(R.string.part_detail_red),
                text(activity.getWindow().getDecorView(), R.id.title_center));
        assertEquals("SIMPIR0001", text(activity.getWindow().getDecorView(), R.id.part_edit_sn));

        // the alarm bell: off on the panel, switched on there
        final View bell = activity.findViewById(R.id.part_edit_alarm_enable);
        // The simulated panel reports the bell as off. The switch turns on only after the panel
        // answers, so the test polls rather than checking right after the tap.
        assertFalse(bell.isSelected());
        tap(bell);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return bell.isSelected();
            }
        });

        // the door station's channel, previewed in place of the part
        ((EditText) activity.findViewById(R.id.part_edit_name)).setText("Hall");
        link(activity, door);
        tap(activity.findViewById(R.id.part_edit_link_device_preview));
        // A door station channel opens the door preview fragment; a recorder channel opens the
        // live preview.
        assertTrue(content(activity) instanceof DoorPreviewFragment);
        // back: the part again, with the unsaved name; then a camera channel, previewed
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(content(activity) instanceof PartEditFragment);
        assertEquals("Hall", text(activity.getWindow().getDecorView(), R.id.part_edit_name));
        link(activity, camera);
        tap(activity.findViewById(R.id.part_edit_link_device_preview));
        assertTrue(content(activity) instanceof LivePreviewFragment);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();

        tap(activity.findViewById(R.id.title_right_image));
        // Save finishes the activity without waiting, and the stored part then holds the typed
        // name, the camera link (the later link replaces the door) and the bell switched on.
        assertTrue(activity.isFinishing());
        AlarmPart part = AlarmPartManager.instance().getAlarmPartByPartSn("SIMPIR0001");
        assertEquals("Hall", part.getName());
        assertEquals(camera.getId(), part.getAssDeviceChannelId());
        assertTrue(part.isEnable());
    }

    @Test
    public void withoutAWifiAdapterOrTheLinkedDeviceThePartStaysOpen() throws Exception {
        final PartDetailActivity activity = openPart(0);
        link(activity, door);
        // With the linked device deleted, the preview tap leaves the edit form in place instead of
        // opening a preview.
        DeviceManager.instance().delDeviceById(door.getdId());
        tap(activity.findViewById(R.id.part_edit_link_device_preview));
        assertTrue(content(activity) instanceof PartEditFragment);

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the Wi-Fi network info makes save refuse with the no-Wi-Fi toast, and the
        // activity stays open.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        tap(activity.findViewById(R.id.title_right_image));
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.smartconfig_msg_no_wifi), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeletedPartLeavesThePanelWithItsMessages() throws Exception {
        Messages message = new Messages();
        // One message for the panel on channel 1, the channel of the door contact deleted below;
        // after deletion the panel has no messages left.
        message.setDeviceSN("SIMBOX0000001");
        message.setChannelNum(1);
        message.setAlarmType("AlarmLocal");
        message.setAlarmTime("2026-12-17 10:00:00");
        MessagesManager.instance().addMessage(message);

        // The second grid item is the door contact, as the serial check confirms.
        final PartDetailActivity activity = openPart(1);
        assertEquals("SIMDOOR0001", text(activity.getWindow().getDecorView(), R.id.part_edit_sn));
        tap(activity.findViewById(R.id.part_edit_delete));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // The deletion finishes with result code 152 for the panel screen.
        assertEquals(152, shadowOf(activity).getResultCode());
        assertNull(AlarmPartManager.instance().getAlarmPartByPartSn("SIMDOOR0001"));
        assertEquals(0, MessagesManager.instance().getMessageCountBySN("SIMBOX0000001"));
    }
}
