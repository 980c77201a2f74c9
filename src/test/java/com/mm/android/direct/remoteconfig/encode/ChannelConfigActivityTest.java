/*
 * Checks the encode editor for channel 0 of the simulated recorder: a valid name, bit rate and
 * frame rate are written to the device, while an out-of-range bit rate or an invalid name is
 * refused. Setup opens the editor from the device list's popup. Each save clicks the title's right
 * image and polls for a toast. readBack queries channel 0 again through EncodeManager with this
 * test's callback. Teardown calls unInit on EncodeManager before the simulation stops, since the
 * tests read the encode info and capabilities the singleton keeps.
 */
package com.mm.android.direct.remoteconfig.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.android.direct.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.devicemanager.DeviceManagerFragment;
import com.mm.android.direct.devicemanager.FromAppStart;
import com.mm.android.direct.gdmssphone.R;
import com.mm.buss.SimDevices;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.params.EncodeCapOption;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelConfigActivityTest {
    /**
     * EX answers are stored as {result, info, caps, names}, plain ones as {result, info, caps};
     * readBack uses the EX call, so index 3 is the name list.
     */
    private final List<Object[]> got = new ArrayList<Object[]>();
    private Device nvr;
    private ChannelConfigActivity activity;

    /** Answers as the remote-config menu takes them. */
    private final EncodeManager.EncodeCallback menu = new EncodeManager.EncodeCallback() {
        public void onGetEncodeConfigEX(int result, CFG_ENCODE_INFO info, EncodeCapabilities caps, VideoStandar std,
                ArrayList<String> names) {
            got.add(new Object[] { result, info, caps, names });
        }

        public void onGetEncodeConfig(int result, CFG_ENCODE_INFO info, EncodeCapabilities caps, VideoStandar std) {
            got.add(new Object[] { result, info, caps });
        }

        // Set results are ignored; saves are judged by their toast and by reading back.
        public void onSetEncodeConfigEX(int result) {
        }

        public void onSetEncodeConfig(int result) {
        }
    };

    @Before
    public void openFromTheDeviceList() throws InterruptedException {
        SimDevices.boot();
        assertTrue(DeviceManager.instance().addDevice(SimDevices.recorder(0, "admin123")));
        nvr = DeviceManager.instance().getDeviceByID(DBHelper.instance().getSequence("devices"));
        // the device list's popup row for the encode settings asks the device for channel 0, then opens the screen
        DeviceManagerFragment list = FromAppStart.openDeviceManager();
        // assertScreen below fails unless this popup row's intent names ChannelConfigActivity.
        FromAppStart.tapDevice(list, 0).getContentView().findViewById(R.id.devicemanager_disk).performClick();
        Intent intent = FromAppStart.nextStarted(list);
        FromAppStart.assertScreen(ChannelConfigActivity.class, intent);
        // One name for each of the recorder's 4 channels.
        assertEquals(4, intent.getStringArrayListExtra("channelNames").size());
        activity = Robolectric.buildActivity(ChannelConfigActivity.class, intent).setup().get();
    }

    @After
    public void shutDown() {
        EncodeManager.instance().unInit();
        SimDevices.shutDown();
    }

    private String toastAfterSave() throws InterruptedException {
        activity.findViewById(R.id.title_right_image).performClick();
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The device's channel 0 as the menu would read it again. */
    private Object[] readBack() throws InterruptedException {
        // Registered just before the query, so the answer lands in got.
        EncodeManager.instance().setCallback(menu);
        EncodeManager.instance().getEncodeConfigEx(nvr, 0);
        SimDevices.await(got, 1);
        return got.remove(0);
    }

    @Test
    public void theChannelNameAndTheMainStreamsBitAndFrameRatesAreWrittenToTheDevice() throws InterruptedException {
        // 10 frames a second picked from the row's choices; the choices that fit come back from the manager
        activity.findViewById(R.id.framerate_lable).performClick();
        Intent toChoices = shadowOf(activity).getNextStartedActivity();
        CommonSpinnerActivity choices = Robolectric.buildActivity(CommonSpinnerActivity.class, toChoices).setup().get();
        // Position 9 must read 10, as the frame-rate text check below requires.
        shadowOf((ListView) choices.findViewById(R.id.widgets_choose_list)).performItemClick(9);
        shadowOf(activity).receiveResult(toChoices, shadowOf(choices).getResultCode(), shadowOf(choices).getResultIntent());
        // One idle lets the delivered result update the frame-rate text before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10", ((TextView) activity.findViewById(R.id.framerate_text)).getText().toString());

        // Main stream format 0's capabilities bound the accepted bit rate.
        EncodeCapOption main = EncodeManager.instance().getEncodeCapabilities().mainFormat[0];
        // The midpoint lies inside the range; for example 64 and 8192 give (64 + 8192) / 2 = 4128.
        int bitRate = (main.BitRateMin + main.BitRateMax) / 2;
        ((EditText) activity.findViewById(R.id.channel_name_text)).setText("Gate");
        ((EditText) activity.findViewById(R.id.bitrate_text)).setText(String.valueOf(bitRate));

        assertEquals(activity.getString(R.string.common_msg_save_cfg_success), toastAfterSave());

        Object[] back = readBack();
        assertEquals(bitRate, ((CFG_ENCODE_INFO) back[1]).stuMainStream[0].stuVideoFormat.nBitRate);
        assertEquals(10, (int) ((CFG_ENCODE_INFO) back[1]).stuMainStream[0].stuVideoFormat.nFrameRate);
        // The EX answer's first channel name is channel 0's, now "Gate".
        assertEquals("Gate", ((List<?>) back[3]).get(0));
    }

    @Test
    public void aBitRateOutOfRangeOrABadNameIsRefusedAndNothingIsWritten() throws InterruptedException {
        // Taken from the manager's cached info before the refused saves, to compare with the
        // device afterwards.
        int before = EncodeManager.instance().getEncodeInfo().stuMainStream[0].stuVideoFormat.nBitRate;
        EncodeCapOption main = EncodeManager.instance().getEncodeCapabilities().mainFormat[0];
        ((EditText) activity.findViewById(R.id.channel_name_text)).setText("Gate");
        ((EditText) activity.findViewById(R.id.bitrate_text)).setText(String.valueOf(main.BitRateMax + 1));
        String toast = toastAfterSave();
        // Only the start is compared, as the toast text goes on past the range message.
        assertTrue(toast, toast.startsWith(activity.getString(R.string.remote_chn_bit_rate_range)));

        // Cleared so the next wait stops on the new toast; the bit rate is then valid (the
        // minimum), so only the name "Gate:1" can cause the refusal.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.bitrate_text)).setText(String.valueOf(main.BitRateMin));
        ((EditText) activity.findViewById(R.id.channel_name_text)).setText("Gate:1");
        assertEquals(activity.getString(R.string.common_name_invalid), toastAfterSave());

        // Neither refused save changed the device's main-stream bit rate.
        assertEquals(before, ((CFG_ENCODE_INFO) readBack()[1]).stuMainStream[0].stuVideoFormat.nBitRate);
    }
}
