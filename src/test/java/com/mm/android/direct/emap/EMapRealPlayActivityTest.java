/*
 * Opens EMapRealPlayActivity the way the e-map editor does, with a "channel_id" extra. For the
 * second channel of a simulated recorder, the title must read the device and channel names, and
 * the play window must reach player status 0. An id 100 above that channel is expected to match no
 * channel, and the activity must already be finishing after setup.
 */
package com.mm.android.direct.emap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.buss.SimDevices;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A tap on a bound e-map icon opens the live view of its channel ("channel_id"), as EMapManagerActivity sends it. */
@RunWith(RobolectricTestRunner.class)
public class EMapRealPlayActivityTest {

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    /**
     * Builds the activity with only the channel id extra and runs it through setup, so the title
     * and player are in place.
     */
    private ActivityController<EMapRealPlayActivity> open(int channelId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EMapRealPlayActivity.class);
        intent.putExtra("channel_id", channelId);
        return Robolectric.buildActivity(EMapRealPlayActivity.class, intent).setup();
    }

    @Test
    public void theBoundChannelPlaysLiveAndAGoneChannelClosesTheView() throws Exception {
        Device device = SimDevices.recorder(0, "admin123");
        device.setChannelCount(4);
        assertTrue(DeviceManager.instance().insertCloudDevice(device, "Channel ", "Alarm "));
        device = DeviceManager.instance().getAllDevice(device.getType()).get(0);
        // Index 1 is the second channel, named "Channel 2" from the prefix given when the device
        // was stored.
        Channel channel = ChannelManager.instance().getChannelsByDid(device.getId()).get(1);

        ActivityController<EMapRealPlayActivity> controller = open(channel.getId());
        EMapRealPlayActivity activity = controller.get();
        assertEquals("Recorder 0 - Channel 2", ((TextView) activity.findViewById(R.id.title_center)).getText().toString());
        PlayWindow window = (PlayWindow) activity.findViewById(R.id.playwindow);
        // Waits up to 500 rounds of 10 ms for window 0 to report status 0, idling the main looper
        // each round.
        for (int i = 0; i < 500 && window.getPlayerStatus(0) != 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(0, window.getPlayerStatus(0));
        // Ends the first activity's lifecycle before the second one opens.
        controller.pause().stop().destroy();

        // The recorder has only four channels, so this id is expected to match none and the view
        // closes at once.
        assertTrue(open(channel.getId() + 100).get().isFinishing());
    }
}
