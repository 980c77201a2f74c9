/*
 * Follows a push for each of three modules, a recorder, a door station and an alarm panel, from
 * the broadcast through storage and notification to the screen that the notification's tap opens.
 * deliver broadcasts a payload to the app's receiver and returns the intent saved in the shown
 * notification. tap launches the home screen with that intent and returns the activity it starts
 * next. content idles and returns the fragment in a container. The test first clears stored
 * messages and turns the app lock off; it turns the lock on again before tapping the panel's
 * notification, to check that the password screen comes first.
 */
package com.mm.android.direct.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.alarm.eventmanager.EventMessageFragment;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.door.DoorPreviewFragment;
import com.mm.android.direct.door.eventmassage.DoorMessageBean;
import com.mm.android.direct.door.eventmassage.DoorMessageFragment;
import com.mm.android.direct.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.push.PushMessageActivity;
import com.mm.android.direct.push.PushMessageManager;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPart;
import com.mm.db.AlarmPartManager;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.db.Messages;
import com.mm.db.MessagesManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {

    /**
     * Returns the new device's id, read from the devices sequence right after the insert.
     */
    private static int store(Device device) {
        DeviceManager.instance().addDevice(device);
        return DBHelper.instance().getSequence("devices");
    }

    /** The push service delivers a payload; returns the intent of the notification shown for it. */
    private static Intent deliver(String payload) {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the package limits the broadcast to this app's receivers; idling the looper lets
        // it be delivered before the notification is read.
        app.sendBroadcast(new Intent(C2DMReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(C2DMReceiver.EXTRA_MESSAGE, payload));
        ShadowLooper.idleMainLooper();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the id R.string.app_name, so each delivery reads
        // whatever the app last posted under that id.
        Notification shown = shadowOf(manager).getNotification(R.string.app_name);
        return shadowOf(shown.contentIntent).getSavedIntent();
    }

    /** Taps the notification: the home screen starts and routes the push; returns the module's intent. */
    private static Intent tap(Intent notification) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, notification).setup().get();
        return shadowOf(home).getNextStartedActivity();
    }

    private static Fragment content(Activity activity, int id) {
        // Idles first so fragment transactions posted by setup or newIntent are applied before the
        // lookup.
        ShadowLooper.idleMainLooper();
        return ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentById(id);
    }

    @Test
    public void eachModulesPushIsStoredNotifiedAndItsNotificationOpensItsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // With the app lock off, the first two taps reach their modules directly; clearing push
        // and door messages makes the counts below start from zero.
        SharedPreferUtility.setPwdProtectIsChecked(app, false);
        PushMessageManager.instance(app).deleteAllMessages();
        DoorMessageManager.instance().clearAllMessage(app);

        // a recorder subscribed to motion on its second channel
        Device recorder = new Device();
        recorder.setType(0);
        recorder.setDeviceName("Shop");
        recorder.setIp("nvr.sim.invalid");
        recorder.setPort("37777");
        recorder.setUid("uid-shop");
        recorder.setChannelCount(4);
        int did = store(recorder);
        ChannelManager.instance().insertChannelsByDid(did, 4, "Camera ");
        int chn = ChannelManager.instance().getChannelByDIDAndNum(did, 1).getId();
        // Subscribes channel 1 of the recorder to motion; the payload names the recorder by its
        // uid and channel 1.
        PushManager.instance().insertPushItem(new PushItem(chn, did, "uid-shop", "VideoMotion", 2, 0));
        Intent cctv = deliver("Shop::uid-shop::1::VideoMotion::2026-12-17 10:00:00");
        List<String> stored = PushMessageManager.instance(app).getAllMessages();
        assertEquals(1, stored.size());
        // The stored string puts the device id where the payload had the uid; for id 1 it would
        // begin "Shop::1::1::VideoMotion::".
        assertTrue(stored.get(0), stored.get(0).startsWith("Shop::" + did + "::1::VideoMotion::2026-12-17 10:00:00"));
        Intent module = tap(cctv);
        assertEquals(CCTVMainActivity.class.getName(), module.getComponent().getClassName());
        CCTVMainActivity cctvScreen = Robolectric.buildActivity(CCTVMainActivity.class, module).setup().get();
        // After setup, CCTVMainActivity passes the push on to PushMessageActivity with the stored
        // string as its msg extra.
        ShadowLooper.idleMainLooper();
        Intent list = shadowOf(cctvScreen).getNextStartedActivity();
        assertEquals(PushMessageActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(stored.get(0), list.getStringExtra("msg"));

        // a door station's alarm: the door module, already open, shows its messages
        DoorDevice station = new DoorDevice();
        station.setType(1);
        station.setDeviceName("Gate");
        station.setIp("SIMVTO0000001");
        station.setUid("uid-gate");
        store(station);
        // The door module is opened before the push so that the tap reaches the running screen
        // through newIntent.
        ActivityController<DoorActivity> doorController = Robolectric.buildActivity(DoorActivity.class).setup();
        assertTrue(content(doorController.get(), R.id.content) instanceof DoorPreviewFragment);
        // The part after "::||" carries JSON; its SenseMethod becomes the stored door message's
        // event type.
        Intent door = deliver("Gate::uid-gate::0::ProfileAlarmTransmit::2026-12-17 10:01:00::||"
                + "{\"EventDetail\":{\"SenseMethod\":\"DoorMagnetism\"}}");
        List<DoorMessageBean> doorMessages = DoorMessageManager.instance().getMassages(app);
        assertEquals(1, doorMessages.size());
        assertEquals("DoorMagnetism", doorMessages.get(0).mEventType);
        module = tap(door);
        assertEquals(DoorActivity.class.getName(), module.getComponent().getClassName());
        // Delivers the tap's intent to the activity already running, which switches its content
        // from the preview to the messages.
        doorController.newIntent(module);
        assertTrue(content(doorController.get(), R.id.content) instanceof DoorMessageFragment);
        // opening it marks it read
        assertTrue(DoorMessageManager.instance().getMassages(app).get(0).mIsRead);

        // an alarm panel's alarm, with the app lock on: the password is asked first
        AlarmBoxDevice panel = new AlarmBoxDevice();
        panel.setType(2);
        panel.setDeviceName("Panel");
        panel.setIp("SIMBOX0000001");
        panel.setUid("uid-panel");
        panel.setAlarm(true);
        store(panel);
        // A named part on channel 1 of the panel, the channel the alarm push names.
        AlarmPart contact = new AlarmPart();
        contact.setSnName("SIMDOOR0001");
        contact.setAlarmboxsn("SIMBOX0000001");
        contact.setName("Back door");
        contact.setChannelID(1);
        ArrayList<AlarmPart> parts = new ArrayList<AlarmPart>();
        parts.add(contact);
        AlarmPartManager.instance().insertAlarmPartList(parts);
        Intent alarm = deliver("Panel::uid-panel::1::AlarmLocal::2026-12-17 10:02:00");
        List<Messages> panelMessages = MessagesManager.instance().getMessageBySN("SIMBOX0000001");
        assertEquals(1, panelMessages.size());
        assertEquals("AlarmLocal", panelMessages.get(0).getAlarmType());
        // The app lock is turned on only after delivery, so it acts on the tap: the home screen
        // asks for the password before routing.
        app.getSharedPreferences("dss_password", Context.MODE_PRIVATE).edit().putInt("isOpen", 1)
                .putString("password", "1234").commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, alarm).setup().get();
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());
        // Feeding RESULT_OK back as the password screen's result lets the home screen go on to
        // start the alarm module.
        shadowOf(home).receiveResult(ask, Activity.RESULT_OK, null);
        module = shadowOf(home).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), module.getComponent().getClassName());
        AlarmActivity alarmScreen = Robolectric.buildActivity(AlarmActivity.class, module).setup().get();
        // The alarm module opens on its event message list for the panel's push.
        assertTrue(content(alarmScreen, R.id.content) instanceof EventMessageFragment);
    }
}
