/*
 * Drives the alarm module's message list for a panel, with pushes handed straight to C2DMReceiver,
 * and checks how messages are labelled, read, deleted and filtered per panel. Before each test,
 * boot starts the simulated devices, stores a recorder with four cameras, and stores the panel
 * with its push id and alarm push on; shutDown stops the simulation afterwards. The first test
 * goes from the listed messages through cancelling the alarm, deleting messages and switching
 * panels, then into the event viewer's tabs. The second test reaches the viewer from the
 * notification, and the third checks pushes that arrive while the list is shown and after leaving
 * it.
 */
package com.mm.android.direct.alarm.eventmanager;

import static com.mm.android.direct.alarm.AlarmActivityTest.startFromHome;
import static com.mm.android.direct.alarm.AlarmActivityTest.storeBox;
import static com.mm.android.direct.alarm.AlarmActivityTest.text;
import static com.mm.android.direct.alarm.AlarmActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.c2dm.C2DMReceiver;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.playback.PlaybackFragment;
import com.mm.android.direct.playbackimage.PlaybackPictureFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.buss.SimDevices;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPart;
import com.mm.db.AlarmPartManager;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EventMessageFragmentTest {
    /**
     * Channel 0 of the recorder stored in boot; the tests link panel parts to it and expect its id
     * in the event viewer's intent.
     */
    private Channel camera;

    @Before
    public void boot() {
        SimDevices.boot();
        DeviceManager.instance().addDevice(SimDevices.recorder(0, "admin123"));
        // The devices sequence gives the id of the recorder just added, used to create and fetch
        // its channels.
        int recorderId = DBHelper.instance().getSequence("devices");
        // Four channels named from the "Camera " prefix; only channel 0 is kept.
        ChannelManager.instance().insertChannelsByDid(recorderId, 4, "Camera ");
        camera = ChannelManager.instance().getChannelByDIDAndNum(recorderId, 0);
        // the panel as the add screen stores it: its push id and its alarm push on
        AlarmBoxDevice box = storeBox("admin123");
        // The payloads built in push carry this uid, and the resulting messages are found under
        // the panel's serial, so the receiver matches pushes to the panel through it.
        box.setUid("panel-uid");
        box.setAlarm(true);
        DeviceManager.instance().updateDevice(box);
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    /** A push from the panel, as the push service hands it to the app. */
    private static void push(int channel, String type, String time) {
        // Calls onReceive directly instead of broadcasting, so the push is handled on the test
        // thread before push returns.
        Intent intent = new Intent(C2DMReceiver.ACTION_RECEIVE);
        // Payload fields are joined by "::": device name, uid, channel, event type and time.
        intent.putExtra(C2DMReceiver.EXTRA_MESSAGE, "Panel::panel-uid::" + channel + "::" + type + "::" + time);
        new C2DMReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    /** The panel's PIR "Hall" on channel 0, stored as the panel's screen stores its parts. */
    private static void storeHall() {
        // The part is tied to the panel by its serial and to channel 0, the channel the alarm
        // pushes name.
        AlarmPart pir = new AlarmPart();
        pir.setName("Hall");
        pir.setSnName("SIMPIR0001");
        pir.setAlarmboxsn("SIMBOX0000001");
        pir.setChannelID(0);
        ArrayList<AlarmPart> parts = new ArrayList<AlarmPart>();
        parts.add(pir);
        AlarmPartManager.instance().insertAlarmPartList(parts);
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so work posted by the button's handler has run before the caller checks the
        // result.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theMessagesOfThePanelAreListedReadDeletedAndTheAlarmCancelled() throws Exception {
        final AlarmActivity activity = startFromHome();
        // the panel's parts are stored once its screen has read them; the PIR is linked to a camera
        until(new Callable<Boolean>() {
            // Waits until three parts are stored under the panel's serial, because the PIR is
            // looked up and edited right after.
            public Boolean call() {
                return AlarmPartManager.instance().getAlarmPartByType("SIMBOX0000001").size() == 3;
            }
        });
        AlarmPart pir = AlarmPartManager.instance().getAlarmPartByPartSn("SIMPIR0001");
        pir.setName("Hall");
        pir.setAssDeviceChannelId(camera.getId());
        AlarmPartManager.instance().updateAlarmPart(pir);
        // Channel 1 gets a low-battery event and channel 0 the PIR's alarm, giving two messages
        // for the panel.
        push(1, "WireLessDevLowPower", "2024-05-01 07:59:00");
        push(0, "AlarmLocal", "2024-05-01 08:00:10");

        // the side menu's messages
        shadowOf((ListView) activity.findViewById(R.id.alarm_menu_list)).performItemClick(2);
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) activity.findViewById(R.id.messages_list);
        // Lays out the rows so getChildAt returns them.
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        String door = activity.getString(R.string.part_detail_magnetomer);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            rows.add(text(list.getChildAt(i), R.id.alarm_item_device_channel));
        }
        // Row order is not assumed: the PIR's row shows its stored name, and the channel 1 row is
        // expected under the door contact type's name.
        assertTrue(rows.toString(), rows.contains("Panel_Hall") && rows.contains("Panel_" + door));
        // With exactly two rows, the other row's index is 1 - hall, whichever of 0 or 1 the PIR
        // takes.
        int hall = rows.indexOf("Panel_Hall");
        // the door contact's low battery under its type's name
        assertEquals(activity.getString(R.string.push_type_alarmbox_low_power),
                text(list.getChildAt(1 - hall), R.id.alarm_item_type));

        // a tap reads the message and opens the event viewer on the linked camera
        shadowOf(list).performItemClick(hall);
        // The tap marks the message read and starts the event viewer with the linked camera's id
        // and the message itself.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventsTabActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(camera.getId(), viewer.getIntExtra("ChannelID", 0));
        Messages read = (Messages) viewer.getSerializableExtra("Message");
        assertTrue(MessagesManager.instance().getMessageByID(read.getId()).getChecked());

        // cancelling the alarm turns the panel's bell off
        activity.findViewById(R.id.alarm_cancel_alarm).performClick();
        // The cancel finishes asynchronously, so until polls for the success toast.
        final String cancelled = activity.getString(R.string.alarmbox_message_cancel_alarm_success);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return cancelled.equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // a long press deletes one, the title's delete button all
        shadowOf(list).populateItems();
        // Calls the long-click listener directly on the low-battery row; after confirming, one
        // message of the panel remains in both the database and the adapter.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1 - hall), 1 - hall, 0);
        confirm();
        assertEquals(1, MessagesManager.instance().getMessageCountBySN("SIMBOX0000001"));
        assertEquals(1, list.getAdapter().getCount());
        // Advances the looper 600 ms so delayed main-thread work has run before the title's delete
        // button is tapped.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.title_right_image).performClick();
        ShadowLooper.idleMainLooper();
        // Confirms deleting all, after which both the database and the list are empty.
        confirm();
        assertEquals(0, MessagesManager.instance().getMessageCountBySN("SIMBOX0000001"));
        assertEquals(0, list.getAdapter().getCount());

        // another panel's message, listed once that panel is picked in the title
        Messages other = new Messages();
        // A message for a second panel serial is stored directly and that panel is added, so the
        // message is listed only once that panel is picked.
        other.setDeviceSN("SIMBOX0000002");
        other.setChannelNum(0);
        other.setAlarmType("AlarmLocal");
        other.setAlarmTime("2024-05-01 09:00:00");
        MessagesManager.instance().addMessage(other);
        SimDevices.storeGaragePanel();
        activity.findViewById(R.id.title_center).performClick();
        ShadowLooper.idleMainLooper();
        // The title tap opens a popup window listing the panels; row 1 picks the second panel.
        ListView boxes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.alarm_devicelist);
        shadowOf(boxes).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertEquals("Garage", text(activity.findViewById(R.id.title), R.id.title_center));
        // The list now holds only the second panel's message, labelled with that panel's name and
        // its channel 0 part.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        assertEquals("Garage_Siren", text(list.getChildAt(0), R.id.alarm_item_device_channel));

        // the event viewer: live, then the video and the photo of the alarm's window (15 s before, 30 s after)
        EventsTabActivity tabs = Robolectric.buildActivity(EventsTabActivity.class, viewer).setup().get();
        // The viewer is built from the intent captured earlier from the tap, and it opens on the
        // live tab.
        assertTrue(content(tabs) instanceof LivePreviewFragment);
        tabs.findViewById(R.id.tag_video).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(content(tabs) instanceof PlaybackFragment);
        // The video tab's arguments hold a window around the 08:00:10 alarm time on the message's
        // channel 0: 15 s before gives 07:59:55, and 30 s after gives an end at 08:00:40.
        Bundle args = content(tabs).getArguments();
        assertEquals(0, args.getInt("channelNum"));
        assertEquals(7, args.getInt("startHour"));
        assertEquals(59, args.getInt("startMinute"));
        assertEquals(55, args.getInt("startSecond"));
        assertEquals(8, args.getInt("endHour"));
        assertEquals(40, args.getInt("endSecond"));
        tabs.findViewById(R.id.tag_photo).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(content(tabs) instanceof PlaybackPictureFragment);
    }

    @Test
    public void theAlarmNotificationOpensTheEventViewerOfItsPartsCamera() throws Exception {
        // a part on channel 0 linked to the camera, as the part's screen stores it
        storeHall();
        // Links the part to the camera so the notification's path opens the viewer on that camera.
        AlarmPart pir = AlarmPartManager.instance().getAlarmPartByPartSn("SIMPIR0001");
        pir.setAssDeviceChannelId(camera.getId());
        AlarmPartManager.instance().updateAlarmPart(pir);
        push(0, "AlarmLocal", "2024-05-01 08:00:10");

        // the notification's tap: the home screen, which hands the push to the alarm module
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The saved intent is what a tap on the notification delivers to the home screen.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The home screen routes the push to AlarmActivity, which starts the viewer by itself once
        // the looper is idled.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent module = shadowOf(home).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), module.getComponent().getClassName());
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, module).setup().get();
        ShadowLooper.idleMainLooper();
        Intent viewer = shadowOf(alarm).getNextStartedActivity();
        assertEquals(EventsTabActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(camera.getId(), viewer.getIntExtra("ChannelID", 0));
        assertEquals("2024-05-01 08:00:10", ((Messages) viewer.getSerializableExtra("Message")).getAlarmTime());
        // Opening the viewer this way also marks the stored message read.
        Messages stored = MessagesManager.instance().getMessageBySN("SIMBOX0000001").get(0);
        assertTrue(stored.getChecked());
    }

    @Test
    public void aPushIsListedOnTheMessagesShownAndStoredAfterLeavingThem() throws Exception {
        storeHall();
        AlarmActivity activity = startFromHome();

        // the messages picked twice in the side menu: the one shown lists the push
        ListView menu = (ListView) activity.findViewById(R.id.alarm_menu_list);
        // Picking the messages entry twice checks that the reselected list still receives pushes.
        shadowOf(menu).performItemClick(2);
        ShadowLooper.idleMainLooper();
        shadowOf(menu).performItemClick(2);
        ShadowLooper.idleMainLooper();
        // The push arrives while the list is shown and appears in it without reopening.
        push(0, "AlarmLocal", "2024-05-01 08:00:10");
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ListView) activity.findViewById(R.id.messages_list)).getAdapter().getCount());

        // back on the panel's state, the next push is stored
        shadowOf(menu).performItemClick(0);
        // Back on position 0, the push goes to the database only; the count of 2 includes the
        // earlier message.
        ShadowLooper.idleMainLooper();
        push(0, "AlarmLocal", "2024-05-01 08:00:20");
        assertEquals(2, MessagesManager.instance().getMessageCountBySN("SIMBOX0000001"));
    }

    private static Fragment content(EventsTabActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }
}
