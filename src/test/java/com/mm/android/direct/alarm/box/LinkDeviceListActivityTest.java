/*
 * Checks the channel picker used for linking a part. A recorder with two channels is stored, the
 * activity is started with the first channel's id as the current link, and the test checks which
 * row shows the tick and what result a tap on the other row returns.
 */
package com.mm.android.direct.alarm.box;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.buss.SimDevices;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LinkDeviceListActivityTest {
    /**
     * Read from the devices sequence straight after addDevice, so it is the id of that recorder;
     * the read has to follow the insert.
     */
    private int recorderId;

    @Before
    public void boot() {
        SimDevices.boot();
        DeviceManager.instance().addDevice(SimDevices.recorder(0, "admin123"));
        recorderId = DBHelper.instance().getSequence("devices");
        // Channel names are the prefix plus a one-based number, which is why channel number 1
        // answers with "Camera 2" below.
        ChannelManager.instance().insertChannelsByDid(recorderId, 2, "Camera ");
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    @Test
    public void theLinkedChannelIsTickedAndTheTappedOneAnswered() {
        Channel first = ChannelManager.instance().getChannelByDIDAndNum(recorderId, 0);
        Channel second = ChannelManager.instance().getChannelByDIDAndNum(recorderId, 1);
        // as PartEditFragment starts it for a part linked to the first channel
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkDeviceListActivity.class);
        intent.putExtra("channelID", first.getId());
        LinkDeviceListActivity activity = Robolectric.buildActivity(LinkDeviceListActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.link_device_list);
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        // The unticked row uses INVISIBLE, not GONE, so it keeps its space in the row layout.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.link_channel_check).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.link_channel_check).getVisibility());

        // A tap answers at once with RESULT_OK, the tapped channel's id and its name;
        // PartDetailActivityTest's link helper imitates this same answer.
        shadowOf(list).performItemClick(1);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(second.getId(), shadow.getResultIntent().getIntExtra("channelID", 0));
        assertEquals("Camera 2", shadow.getResultIntent().getStringExtra("channelName"));
    }
}
