/*
 * Drives the playback screen's photo tab through the activity under Robolectric, with a recorder
 * described in a device file that the netsdk.devices property points to. Setup mounts storage with
 * free space, writes the file and stores the recorder with four channels, keeping its channel 0.
 * The main test answers the channel picker and follows the seek bar as pictures appear. It then
 * pauses, captures, zooms a picture in the split view and seeks by tapping the bar, running the
 * main looper between steps so each stage settles. The second test turns to landscape and back and
 * expects the menu hide-timer thread to end.
 */
package com.mm.android.direct.playbackimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.CCTVSideMenu;
import com.mm.android.direct.gdmssphone.DVRSeekBar;
import com.mm.android.direct.gdmssphone.DeviceListPlaybackActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.widget.GestureImageView;
import com.mm.buss.SimDevices;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Picture playback (the playback screen's photo tab): the pictures of a channel's range are fetched and shown one a
 * second; paused, the one on screen is saved to the snapshot folder; a seek plays on from the picture sought; the
 * split view zooms the chosen picture.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackPictureFragmentTest {
    /**
     * Channel 0 of the stored recorder, read back from the database so its id is the one the
     * picker's result must carry.
     */
    private Channel channel;

    /** The recorder took pictures on channel 0 at 08:00:05, 08:00:10 and 08:00:15. */
    @Before
    public void recorderWithPictures() throws Exception {
        File devices = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pictures.json");
        FileOutputStream out = new FileOutputStream(devices);
        // Three one-second records on channel 0, five seconds apart, which the bar later shows at
        // offsets 5, 10 and 15 of the range.
        out.write(("[{\"address\": \"nvr.sim.invalid\", \"port\": 37777, \"user\": \"admin\", \"password\": \"admin123\","
                + " \"kind\": 0, \"channels\": 4, \"rights\": [\"Monitor\", \"Replay\"], \"records\": ["
                + "{\"ch\": 0, \"type\": 9, \"start\": \"2024-05-01 08:00:05\", \"end\": \"2024-05-01 08:00:06\", \"size\": 1},"
                + "{\"ch\": 0, \"type\": 9, \"start\": \"2024-05-01 08:00:10\", \"end\": \"2024-05-01 08:00:11\", \"size\": 1},"
                + "{\"ch\": 0, \"type\": 9, \"start\": \"2024-05-01 08:00:15\", \"end\": \"2024-05-01 08:00:16\", \"size\": 1}]}]")
                .getBytes("UTF-8"));
        out.close();
        // Set before any device is stored or the fragment opens; shutDown clears it again.
        System.setProperty("netsdk.devices", devices.getPath());
        INetSDK.Cleanup();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(SDCardUtil.getSDCardPath(), 1 << 20, 1 << 20, 1 << 20);
        Device device = SimDevices.recorder(0, "admin123");
        device.setChannelCount(4);
        assertTrue(DeviceManager.instance().insertCloudDevice(device, "Channel ", "Alarm "));
        // Fetched back because the stored copy holds the database id that its channels are looked
        // up by.
        device = DeviceManager.instance().getAllDevice(device.getType()).get(0);
        channel = ChannelManager.instance().getChannelsByDid(device.getId()).get(0);
    }

    @After
    public void shutDown() {
        System.clearProperty("netsdk.devices");
        SimDevices.shutDown();
    }

    private static Date may1(int minute) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time's fields, milliseconds included, so two calls with the
        // same minute give equal Dates.
        c.clear();
        c.set(2024, Calendar.MAY, 1, 8, minute, 0);
        return c.getTime();
    }

    /** Runs the UI thread's tasks one at a time until the bar shows the picture that far into the range. */
    private static void untilProgress(DVRSeekBar bar, float seconds) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs at most one queued task per pass and sleeps 5 ms when the queue is empty, so work
        // on other threads can post its results; after 1000 passes the assertion reports the
        // progress reached.
        for (int i = 0; i < 1000 && bar.getProgress() != seconds; i++) {
            if (!looper.isIdle()) {
                looper.runOneTask();
            } else {
                Thread.sleep(5);
            }
        }
        assertEquals(seconds, bar.getProgress(), 0f);
    }

    /** CCTV's side menu → Playback, its photo tab: the picture fragment. */
    private static Fragment openPictures(CCTVMainActivity cctv) {
        Fragment tab = CCTVSideMenu.open(cctv, 2);
        tab.getView().findViewById(R.id.tag_photo).performClick();
        // Lets the tab switch finish before the child fragment is looked up.
        ShadowLooper.idleMainLooper();
        Fragment pictures = tab.getChildFragmentManager().findFragmentById(R.id.fragment_content);
        assertTrue(String.valueOf(pictures), pictures instanceof PlaybackPictureFragment);
        return pictures;
    }

    @Test
    public void thePicturesPlayPauseSaveTheOneShownSeekAndZoomInTheSplitView() throws Exception {
        CCTVMainActivity cctv = CCTVSideMenu.start();
        View view = openPictures(cctv).getView();

        // A tap on the empty picture window picks the channel and a ten-minute range.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.findViewById(R.id.source).performClick();
        ShadowActivity.IntentForResult list = shadowOf(cctv).getNextStartedActivityForResult();
        assertEquals(DeviceListPlaybackActivity.class.getName(), list.intent.getComponent().getClassName());
        // This source value is the one validEndTime holds to the ten-minute picture limit.
        assertEquals("playpitcure", list.intent.getStringExtra("source"));
        // The range runs from 08:00 to 08:10 and is passed as Serializable Dates alongside the
        // channel id.
        shadowOf(cctv).receiveResult(list.intent, Activity.RESULT_OK, new Intent().putExtra("channelId", channel.getId())
                .putExtra("startTime", may1(0)).putExtra("endTime", may1(10)));

        DVRSeekBar bar = (DVRSeekBar) view.findViewById(R.id.playBackSeekBar);
        // Progress 5 means the first picture, five seconds into the range, is on screen.
        untilProgress(bar, 5);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Play is already running, so this click pauses it; the 1500 ms wait below proves that
        // progress holds at 5.
        view.findViewById(R.id.playBackPlay).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("08:00:00", ((TextView) view.findViewById(R.id.playBackStartTime)).getText().toString());
        assertEquals("08:10:00", ((TextView) view.findViewById(R.id.playBackEndTime)).getText().toString());
        // Each picture found is marked on the bar.
        assertEquals(3, bar.getClipRects().size());
        // Clip starts are seconds from the range start, so the 08:00:15 picture starts at 15.
        assertEquals(15, bar.getClipRects().get(2).start);
        assertNotNull(((ImageView) view.findViewById(R.id.source)).getDrawable());
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("paused, the picture stays", 5f, bar.getProgress(), 0f);

        // Capture saves the picture on screen, named by its time as yyyyMMddHHmmss, so the
        // 08:00:05 file exists and the 08:00:10 one does not.
        view.findViewById(R.id.menucapture).performClick();
        File snapshots = new File(SDCardUtil.getSDCardPath() + "/snapshot/");
        assertTrue(new File(snapshots, "20240501080005.jpg").isFile());
        assertFalse(new File(snapshots, "20240501080010.jpg").exists());

        // The split view: the first of the three pictures chosen and zoomed in.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.findViewById(R.id.menuswitch).performClick();
        GestureImageView first = (GestureImageView) view.findViewById(R.id.gesture1);
        assertEquals(View.VISIBLE, first.getVisibility());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.findViewById(R.id.gesture1_parent).performClick();
        // Read after gesture1 is chosen, so the comparison measures only the zoom-in button's
        // change to the scale.
        float before = scale(first);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.findViewById(R.id.zoomin).performClick();
        assertTrue(scale(first) > before);

        // A tap on the bar at the last picture plays on from there.
        float x = bar.getWidth() * 15f / bar.getMax();
        long now = SystemClock.uptimeMillis();
        // x is the bar's width times 15 over its max; for example, a 1200 px bar with max 600
        // gives x = 30. DOWN followed by UP at one point makes a tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        untilProgress(bar, 15);
    }

    @Test
    public void turnedBackToPortraitTheLandscapeMenusHideTimerEnds() throws Exception {
        CCTVMainActivity cctv = CCTVSideMenu.start();
        openPictures(cctv);
        // A copy of the current configuration, so orientation is the only field that changes.
        Configuration config = new Configuration(cctv.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        cctv.onConfigurationChanged(config);
        Thread timer = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Found among all live threads by its nested class name; if several match, the last
            // one seen is kept.
            if (t.getClass().getName().endsWith("$HideHorMenuThread")) {
                timer = t;
            }
        }
        assertNotNull("landscape shows the menu and starts its hide timer", timer);

        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        cctv.onConfigurationChanged(config);
        // Waits up to 3 s; a timer still alive after that means the turn to portrait did not end
        // it.
        timer.join(3000);
        assertFalse(timer.isAlive());
    }

    private static float scale(ImageView view) {
        float[] values = new float[9];
        // MSCALE_X holds the horizontal scale, which zoom-in raises.
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }
}
