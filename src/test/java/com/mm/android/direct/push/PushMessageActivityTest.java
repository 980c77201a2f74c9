/*
 * Follows one motion alarm from a push broadcast to the screens that show it. A recorder with a
 * stored motion subscription on channel 0 sends a push, and the app then goes from its home screen
 * through the CCTV side menu to the alarm manager. From there the test opens the message list and
 * taps its only row. The row opens a tabbed view whose first tab is live video, whose video tab
 * plays back a short window around the alarm time, and whose photo tab shows pictures. Activities
 * are built by hand from each next started intent, and the main looper is idled after each step so
 * pending work runs.
 */
package com.mm.android.direct.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mm.android.direct.c2dm.C2DMReceiver;
import com.mm.android.direct.door.DoorActivityTest;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.playback.PlaybackFragment;
import com.mm.android.direct.playbackimage.PlaybackPictureFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.company.NetSDK.INetSDK;
import com.mm.buss.login.LoginModule;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PushMessageActivityTest {

    @After
    public void tearDown() {
        // Teardown logs out, resets the simulated SDK and releases the tap guard that
        // DoorActivityTest keeps.
        LoginModule.instance().logOutAll();
        // the simulated devices back as shipped (a talk or subscription left on a station would carry over)
        INetSDK.Cleanup();
        DoorActivityTest.releaseTapGuard();
    }

    @Test
    public void theAlarmManagerListsPushesAndOneOpensLiveVideoAndPhotoAroundItsTime() {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared first so the list below holds only this test's message.
        PushMessageManager.instance(app).deleteAllMessages();
        // the recorder, subscribed to motion on its first channel, pushes a motion alarm
        Device recorder = new Device();
        recorder.setType(0);
        recorder.setDeviceName("Shop");
        recorder.setIp("nvr.sim.invalid");
        recorder.setPort("37777");
        recorder.setUserName("admin");
        recorder.setPassWord("admin123");
        recorder.setDeviceType(3);
        recorder.setUid("uid-shop");
        recorder.setChannelCount(4);
        DeviceManager.instance().addDevice(recorder);
        int did = DBHelper.instance().getSequence("devices");
        ChannelManager.instance().insertChannelsByDid(did, 4, "Camera ");
        int chn = ChannelManager.instance().getChannelByDIDAndNum(did, 0).getId();
        // The stored subscription that makes the incoming motion push for channel 0 belong to this
        // recorder.
        PushManager.instance().insertPushItem(new PushItem(chn, did, "uid-shop", "VideoMotion", 2, 0));
        // The message fields, separated by "::", are the device name, uid, channel number, event
        // type and alarm time.
        app.sendBroadcast(new Intent(C2DMReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(C2DMReceiver.EXTRA_MESSAGE, "Shop::uid-shop::0::VideoMotion::2024-05-01 08:10:00"));
        // Lets the receiver run and store the message before any screen reads it.
        ShadowLooper.idleMainLooper();

        // home screen → CCTV → side menu: the alarm manager
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs main-looper posts delayed up to 600 ms before the CCTV area is tapped.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        home.findViewById(R.id.cctv_module_area).performClick();
        // Robolectric only records started activities, so each next screen is built from the
        // recorded intent.
        CCTVMainActivity cctv = Robolectric.buildActivity(CCTVMainActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        ExpandableListView menu = (ExpandableListView) cctv.findViewById(R.id.mainmenu_leftmenu);
        // Child 1 of group 0 in the side menu is converted to the flat list position the item
        // click needs.
        int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        menu.performItemClick(menu.getExpandableListAdapter().getChildView(0, 1, false, null, menu), flat, 1);
        ShadowLooper.idleMainLooper();
        Fragment alarmManager = cctv.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
        // The failure message names whatever fragment is showing instead.
        assertTrue(String.valueOf(alarmManager), alarmManager instanceof PushFragment);

        // the per-channel settings open from here too
        alarmManager.getView().findViewById(R.id.push_config).performClick();
        assertEquals(DevicePushActivity.class.getName(),
                shadowOf(cctv).getNextStartedActivity().getComponent().getClassName());
        // The event list button starts PushMessageActivity; the push_config click above only
        // queued DevicePushActivity.
        alarmManager.getView().findViewById(R.id.event_list).performClick();
        Intent listIntent = shadowOf(cctv).getNextStartedActivity();
        PushMessageActivity list = Robolectric.buildActivity(PushMessageActivity.class, listIntent).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.push_message_list);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Shop", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertEquals("2024-05-01 08:10:00", ((TextView) row.findViewById(R.id.time)).getText().toString());

        // open it: the live view of the channel first, then its video and photos from 15 s before
        rows.performItemClick(row, 0, 0);
        Intent eventIntent = shadowOf(list).getNextStartedActivity();
        // Opening a message marks it read.
        assertTrue(PushMessageManager.isRead(PushMessageManager.instance(app).getAllMessages().get(0)));
        PushEventsTabActivity events = Robolectric.buildActivity(PushEventsTabActivity.class, eventIntent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(content(events) instanceof LivePreviewFragment);
        events.findViewById(R.id.tag_video).performClick();
        Fragment video = content(events);
        assertTrue(video instanceof PlaybackFragment);
        // The alarm time is 08:10:00, so the window runs from 15 s before, 09:45, to 30 s after,
        // 10:30, given as minutes and seconds.
        Bundle window = video.getArguments();
        assertEquals(chn, window.getInt("channelId"));
        assertEquals(9, window.getInt("startMinute"));
        assertEquals(45, window.getInt("startSecond"));
        assertEquals(10, window.getInt("endMinute"));
        assertEquals(30, window.getInt("endSecond"));
        events.findViewById(R.id.tag_photo).performClick();
        assertTrue(content(events) instanceof PlaybackPictureFragment);
    }

    /**
     * Idles first so the tab's pending fragment transaction is committed before the lookup.
     */
    private static Fragment content(PushEventsTabActivity events) {
        ShadowLooper.idleMainLooper();
        return events.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }
}
