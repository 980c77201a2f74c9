/*
 * Checks that ticking motion alarms for one channel in the push settings both subscribes the phone
 * on the recorder and stores a local push item. A recorder with four channels is added to the
 * database, the settings activity lists it, and one checkbox is clicked before saving. The test
 * then reads the PushNotification config back through the recorder's login handle and checks the
 * single subscription it holds.
 */
package com.mm.android.direct.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.LoginModule;
import com.mm.buss.push.PushConfigServer;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushManager;
import com.mm.params.IN_PushAlarm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DevicePushActivityTest {
    private ActivityController<DevicePushActivity> mController;

    @After
    public void tearDown() {
        if (mController != null) {
            // The activity is taken through pause, stop and destroy in lifecycle order before
            // logging out.
            mController.pause().stop().destroy();
        }
        // Login handles opened by the save would otherwise carry over into the next test.
        LoginModule.instance().logOutAll();
    }

    @Test
    public void aCheckedChannelIsSubscribedOnTheRecorderAndStored() throws Exception {
        Device recorder = new Device();
        recorder.setDeviceName("Shop");
        recorder.setIp("nvr.sim.invalid");
        recorder.setPort("37777");
        recorder.setUserName("admin");
        recorder.setPassWord("admin123");
        recorder.setDeviceType(3);
        recorder.setType(0);
        recorder.setUid("uid-shop");
        recorder.setChannelCount(4);
        assertTrue(DeviceManager.instance().addDevice(recorder));
        // The last value of the "devices" sequence is the id addDevice just assigned.
        int did = DBHelper.instance().getSequence("devices");
        ChannelManager.instance().insertChannelsByDid(did, 4, "Camera ");
        // Channel number 1 is the second of the four, as numbers start at 0.
        Channel second = ChannelManager.instance().getChannelByDIDAndNum(did, 1);

        mController = Robolectric.buildActivity(DevicePushActivity.class).setup();
        DevicePushActivity activity = mController.get();
        ListView list = (ListView) activity.findViewById(R.id.device_push_list);
        // row 0: the device, rows 1..4: its channels
        assertEquals(5, list.getAdapter().getCount());
        // Row 2 is channel number 1: row 0 is the device and row 1 is channel 0.
        View row = list.getAdapter().getView(2, null, list);
        CheckBox motion = (CheckBox) row.findViewById(R.id.push_motion);
        motion.performClick();
        // The title bar's right image is the save action, which runs off the main thread.
        activity.findViewById(R.id.title_right_image).performClick();

        // Polls for up to 500 rounds of 10 ms, about 5 s, idling the main looper each round so the
        // result posted back can finish the activity.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        assertNotNull(PushManager.instance().getPushItemByChannelIDAndType(second.getId(), "VideoMotion"));
        // Only the checked event type is stored; blind alarms on the same channel stay
        // unsubscribed.
        assertNull(PushManager.instance().getPushItemByChannelIDAndType(second.getId(), "VideoBlind"));

        // the recorder holds the phone's subscription: motion on channel 1
        Device stored = DeviceManager.instance().getDeviceByID(did);
        // The stored device's login handle reaches the same simulated recorder the save wrote to.
        long handle = LoginModule.instance().getLoginHandle(stored).handle;
        PushConfigServer.PushConfig config = new PushConfigServer.PushConfig();
        assertEquals(0, CommonConfigServer.instance().getConfig(handle, "PushNotification", -1, config));
        assertTrue(config.bEnable);
        assertEquals(1, config.stuSubscriptions.size());
        IN_PushAlarm subscription = config.stuSubscriptions.values().iterator().next();
        assertEquals("uid-shop", subscription.strDevID);
        ArrayList<Integer> channels = subscription.mapPushList.get("VideoMotion");
        assertEquals(1, channels.size());
        // The recorder lists channel number 1, the zero-based number of the second channel.
        assertEquals(Integer.valueOf(1), channels.get(0));
    }
}
