/*
 * Starts three screens directly with hand-built intents against a simulated recorder and checks
 * what each does to it. The bit-stream screen saves a main-stream bit rate for channel 0 only, the
 * SD card screen shows free and used space and then formats, and the device editor in edit mode
 * shows the stored device and saves a new name. Encode settings are read back through the
 * EncodeManager singleton with a callback that appends each answer to a shared list, which
 * encodeOf clears and waits on. Setup stores a recorder with playback type 2, and tear-down undoes
 * the encode setup before the simulation stops.
 */
package com.mm.android.direct.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.remoteconfig.encode.EncodeManager;
import com.mm.buss.SimDevices;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens the app has but nothing starts (bit-stream settings, SD card state, the device editor's edit mode): each
 * declared in the manifest, started with the intent its own code reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensNothingStartsTest {
    /**
     * Filled by the callback on whatever thread EncodeManager answers on; encodeOf clears it
     * before each request and reads only the first entry.
     */
    private final List<CFG_ENCODE_INFO> got = new ArrayList<CFG_ENCODE_INFO>();
    private Device nvr;

    /** Encode answers, as the device list's onGetEncodeConfig would take them. */
    private final EncodeManager.EncodeCallback list = new EncodeManager.EncodeCallback() {
        // Both get variants append the info, but only the plain variant also asserts a zero
        // result.
        public void onGetEncodeConfigEX(int result, CFG_ENCODE_INFO info, EncodeCapabilities caps, VideoStandar std,
                ArrayList<String> names) {
            got.add(info);
        }

        public void onGetEncodeConfig(int result, CFG_ENCODE_INFO info, EncodeCapabilities caps, VideoStandar std) {
            assertEquals(0, result);
            got.add(info);
        }

        // Set answers are ignored here; saves are checked through the toast and a fresh read
        // instead.
        public void onSetEncodeConfigEX(int result) {
        }

        public void onSetEncodeConfig(int result) {
        }
    };

    @Before
    public void storeARecorder() {
        SimDevices.boot();
        Device recorder = SimDevices.recorder(0, "admin123");
        // Playback type 2 is what the edit-mode test later expects the spinner to show at position
        // 1 and the save to keep.
        recorder.setPlaybackType(2);
        recorder.setPreviewType(0);
        assertTrue(DeviceManager.instance().addDevice(recorder));
        nvr = DeviceManager.instance().getDeviceByID(DBHelper.instance().getSequence("devices"));
        // channel rows whose database ids are not the device's channel numbers
        ChannelManager.instance().insertChannelsByDid(nvr.getId() + 1, 4, "Other");
        ChannelManager.instance().insertChannelsByDid(nvr.getId(), 4, "Channel");
    }

    @After
    public void shutDown() {
        // Undoes the EncodeManager setup made by encodeOf before the simulation is shut down.
        EncodeManager.instance().unInit();
        SimDevices.shutDown();
    }

    private static void waitForToast() throws InterruptedException {
        // Polls up to 1000 times, 10 ms apart (about 10 s at most), running main-looper tasks on
        // each pass until any toast appears; it does not fail on timeout, so the assert that
        // follows reports the miss.
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The test callback is set again on every call, so a read made after the screen has run still
     * reports to this test.
     */
    private CFG_ENCODE_INFO encodeOf(int channel) throws InterruptedException {
        got.clear();
        EncodeManager.instance().setCallback(list);
        EncodeManager.instance().getEncodeConfig(nvr, channel);
        // Blocks until one answer has landed in got.
        SimDevices.await(got, 1);
        return got.get(0);
    }

    @Test
    public void theBitStreamScreenWritesTheMainStreamOfTheDevicesFirstChannel() throws InterruptedException {
        // Channel 1's bit rate is kept so the end of the test can show that the save touched only
        // channel 0.
        int channel1Before = encodeOf(1).stuMainStream[0].stuVideoFormat.nBitRate;
        encodeOf(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BitStreamSettingActivity.class);
        intent.putExtra("deviceId", nvr.getId());
        BitStreamSettingActivity screen = Robolectric.buildActivity(BitStreamSettingActivity.class, intent).setup().get();
        // One above the minimum of the first main format, for example 33 if BitRateMin is 32, so
        // the value sits just above the lower bound.
        int bitRate = EncodeManager.instance().getEncodeCapabilities().mainFormat[0].BitRateMin + 1;
        ((EditText) screen.findViewById(R.id.bitrate_text)).setText(String.valueOf(bitRate));
        // Reset before clicking so waitForToast stops on the save's toast and not on an older one.
        ShadowToast.reset();
        screen.findViewById(R.id.title_right_image).performClick();
        waitForToast();
        assertEquals(screen.getString(R.string.common_msg_save_cfg_success), ShadowToast.getTextOfLatestToast());

        // Fresh reads show that the device stored the new rate on channel 0 and left channel 1 as
        // it was.
        assertEquals(bitRate, encodeOf(0).stuMainStream[0].stuVideoFormat.nBitRate);
        assertEquals(channel1Before, encodeOf(1).stuMainStream[0].stuVideoFormat.nBitRate);
    }

    @Test
    public void theSdCardScreenShowsTheDevicesSpaceAndFormats() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SDCardStateActivity.class);
        intent.putExtra("DeviceId", nvr.getId());
        // Both space extras start at zero, so the unused text reads 0.00 until the device's answer
        // replaces it; the loop below waits on that prefix.
        intent.putExtra("UsedSpace", 0);
        intent.putExtra("UnuseSpace", 0);
        SDCardStateActivity screen = Robolectric.buildActivity(SDCardStateActivity.class, intent).setup().get();
        // Clicking this control is what starts the space refresh that the loop waits for.
        screen.findViewById(R.id.device_sdcard_save_state).performClick();
        for (int i = 0; i < 1000 && ((TextView) screen.findViewById(R.id.device_sdcard_unuse_text)).getText()
                .toString().startsWith("0.00"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // the simulated recorder's disk: 1907729 MB, 1048576 MB free
        assertEquals("1024.00 GB", ((TextView) screen.findViewById(R.id.device_sdcard_unuse_text)).getText().toString());
        assertEquals("839.02 GB", ((TextView) screen.findViewById(R.id.device_sdcard_used_text)).getText().toString());

        screen.findViewById(R.id.device_sdcard_format).performClick();
        ShadowToast.reset();
        // Formatting asks for confirmation in a dialog, and its positive button starts the format,
        // which reports by toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast();
        assertEquals(screen.getString(R.string.dev_sdcard_format_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEditModeShowsTheStoredDeviceAndSavesItsChanges() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class);
        intent.putExtra("type", "edit");
        intent.putExtra("id", nvr.getId());
        DeviceDetailActivity editor = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
        assertEquals(nvr.getDeviceName(), ((EditText) editor.findViewById(R.id.device_edit_name)).getText().toString());
        // The address field shows the simulated recorder's stored address.
        assertEquals("nvr.sim.invalid", ((EditText) editor.findViewById(R.id.device_edit_address)).getText().toString());
        // each row's title, then the stream beside it
        assertEquals("Live view:", ((TextView) editor.findViewById(R.id.text_preview)).getText().toString());
        assertEquals("Playback:", ((TextView) editor.findViewById(R.id.text_playback)).getText().toString());
        // stored playback stream 2: the extra stream, in both the spinner and its label
        assertEquals(1, ((Spinner) editor.findViewById(R.id.spinner_play_back)).getSelectedItemPosition());
        assertEquals(editor.getString(R.string.dev_stream_extra),
                ((TextView) editor.findViewById(R.id.play_back_text)).getText().toString());

        // the title's save (hidden in the layout the first commit sets up) stores the edit
        ((EditText) editor.findViewById(R.id.device_edit_name)).setText("Warehouse");
        editor.findViewById(R.id.title_right_image).performClick();
        // Saving finishes the editor; the stored row has the new name and still has playback type
        // 2.
        assertTrue(editor.isFinishing());
        Device stored = DeviceManager.instance().getDeviceByID(nvr.getId());
        assertEquals("Warehouse", stored.getDeviceName());
        assertEquals(2, stored.getPlaybackType());
    }
}
