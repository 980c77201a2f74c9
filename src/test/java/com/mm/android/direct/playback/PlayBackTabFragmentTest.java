/*
 * Each test first stores a simulated recorder with four channels in the database and reads back
 * its channels, and it shuts the simulators down afterwards. The tests open playback through
 * CCTV's side menu and answer the channel picker by hand with channel ids, a record type and a
 * 7-to-9 o'clock range from may1. Then they wait on the PlayWindow's player status or on its text
 * until the background work lands. The shared helpers wait for a status, gather a view's text,
 * find views and filter file names; waitFor and may1 are package-visible so other tests can use
 * them.
 */
package com.mm.android.direct.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mm.Api.DirectPBCamera;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.CCTVSideMenu;
import com.mm.android.direct.gdmssphone.DeviceListPlaybackActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.buss.SimDevices;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.progressbar.timebar.DateSeekBar;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.Test;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Record playback (side menu): one channel from a tap on an empty window, or several from the device list ('manage');
 * a snapshot and a recording of what plays are kept on the
 * phone; a span cut from the time bar downloads to the local files. Channels, a range and a record type picked in the device list; the records found play
 * in their windows, a channel with none says so; play/pause, speed, frame step and a drag on the time bar.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayBackTabFragmentTest {
    /**
     * Set by each test through CCTVSideMenu.start(); it is the activity every picker result is
     * delivered to.
     */
    private CCTVMainActivity cctv;
    private List<Channel> channels;

    @Before
    public void recorderAndStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(SDCardUtil.getSDCardPath(), 1 << 20, 1 << 20, 1 << 20);
        // The device is read back from the database after it is stored, so its id, and the
        // channels under it, are the ones the database handed out.
        Device device = SimDevices.recorder(0, "admin123");
        device.setChannelCount(4);
        assertTrue(DeviceManager.instance().insertCloudDevice(device, "Channel ", "Alarm "));
        device = DeviceManager.instance().getAllDevice(device.getType()).get(0);
        channels = ChannelManager.instance().getChannelsByDid(device.getId());
    }

    @After
    public void shutDown() {
        // Stops the simulated devices, so a recorder's session does not carry over into the next
        // test.
        SimDevices.shutDown();
    }

    /** 2024-05-01 at the hour given, on the phone's clock (the recorder's records are on that day). */
    static java.util.Date may1(int hour) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so two calls with the same hour give
        // equal Dates; the time is in the phone's default time zone.
        c.clear();
        c.set(2024, Calendar.MAY, 1, hour, 0, 0);
        return c.getTime();
    }

    /** Opens playback from the side menu and picks the channels in the device list ("manage"). */
    static PlaybackFragment openChannels(CCTVMainActivity cctv, int recordType, Channel... picked) {
        Fragment tab = CCTVSideMenu.open(cctv, 2);
        assertTrue(String.valueOf(tab), tab instanceof PlayBackTabFragment);
        tab.getView().findViewById(R.id.manage).performClick();
        // The manage button asks the device list for a result. Its answer is built below from
        // channel ids (the "gIds" list), the record type and the range, and is delivered with
        // result code 1.
        ShadowActivity.IntentForResult list = shadowOf(cctv).getNextStartedActivityForResult();
        assertEquals(DeviceListPlaybackActivity.class.getName(), list.intent.getComponent().getClassName());
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (Channel channel : picked) {
            ids.add(channel.getId());
        }
        // The device list's answer for several channels opened at once.
        Intent result = new Intent().putIntegerArrayListExtra("gIds", ids).putExtra("playbackType", recordType)
                .putExtra("startTime", may1(7)).putExtra("endTime", may1(9));
        shadowOf(cctv).receiveResult(list.intent, 1, result);
        // The playback screen sits in the tab's child fragment manager, in fragment_content.
        return (PlaybackFragment) tab.getChildFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /**
     * Polls at most 500 times, idling the main looper and sleeping 10 ms each time (about 5 s),
     * then sleeps 50 ms and idles once more so late posts land. The assert then fails with the
     * last status seen if the wanted one never came.
     */
    static void waitFor(PlayWindow window, int index, int status) throws InterruptedException {
        for (int i = 0; i < 500 && window.getPlayerStatus(index) != status; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        assertEquals(status, window.getPlayerStatus(index));
    }

    @Test
    public void theRecordsFoundPlayWithTheirControlsAndAChannelWithoutRecordsSaysSo() throws Exception {
        cctv = CCTVSideMenu.start();
        PlaybackFragment playback = openChannels(cctv, -1, channels.get(0), channels.get(1));
        PlayWindow window = (PlayWindow) playback.getView().findViewById(R.id.playwindow);
        waitFor(window, 0, 0);
        // Seconds since the epoch for eight o'clock. Playback starts where the records start, not
        // at the 7 o'clock asked for, so the camera's beginTime and the bar both read eight.
        long eight = may1(8).getTime() / 1000;
        assertEquals(eight, ((DirectPBCamera) window.getCamera(0)).beginTime);
        DateSeekBar timeBar = (DateSeekBar) playback.getView().findViewById(R.id.playBackSeekBar);
        assertEquals(may1(8), timeBar.getSeekBarTime(timeBar.getProgress()));
        // Window 1's channel has no records; the loop waits for the no-record message, matched as
        // a substring of all the window's text.
        for (int i = 0; i < 500 && !text(window.getWindow(1)).contains(ErrorHelper.getError(ErrorHelper.NET_NO_RECORD_FOUND, cctv)); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(ErrorHelper.getError(ErrorHelper.NET_NO_RECORD_FOUND, cctv), text(window.getWindow(1)));

        // The emptied window 1's "+", tapped while window 0 is selected, plays the recorder stored again as "Gate" there.
        Device gate = SimDevices.recorder(0, "admin123");
        gate.setDeviceName("Gate");
        gate.setChannelCount(1);
        assertTrue(DeviceManager.instance().insertCloudDevice(gate, "Gate ", "Gate alarm "));
        // Index 1 picks the second stored recorder, since the list is expected to hold the devices
        // in the order they were added.
        gate = DeviceManager.instance().getAllDevice(gate.getType()).get(1);
        window.setCellSelected(0);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Child 1 of an emptied window is its "+" button; after the 600 ms idle it must be visible
        // even though window 0 is the selected one.
        assertTrue(window.getWindow(1).getChildAt(1).isShown());
        window.getWindow(1).getChildAt(1).performClick();
        ShadowActivity.IntentForResult list = shadowOf(cctv).getNextStartedActivityForResult();
        shadowOf(cctv).receiveResult(list.intent, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("channelId", ChannelManager.instance().getChannelsByDid(gate.getId()).get(0).getId())
                .putExtra("playbackType", -1).putExtra("startTime", may1(7)).putExtra("endTime", may1(9)));
        waitFor(window, 1, 0);
        // A window's text is the device name, a dash, and the channel name, which is the prefix
        // "Gate " plus the channel number.
        assertEquals("Gate-Gate 1", text(window.getWindow(1)));
        // A finger tap selects window 0 again.
        View first = window.getWindow(0);
        long tap = SystemClock.uptimeMillis();
        // A tap 5 px inside window 0's lower-left corner, down and up 50 ms apart, followed by a
        // 400 ms idle, selects that window.
        window.dispatchTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_DOWN, 5, first.getBottom() - 5, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(tap, tap + 50, MotionEvent.ACTION_UP, 5, first.getBottom() - 5, 0));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(0, window.getSelectedWindowIndex());

        View view = playback.getView();
        window.setCellSelected(0);
        view.findViewById(R.id.playBackPlay).performClick();
        waitFor(window, 0, 2);
        view.findViewById(R.id.playBackPlay).performClick();
        waitFor(window, 0, 0);
        view.findViewById(R.id.playBackfast).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(2f, window.getPlaySpeed(0), 0f);
        view.findViewById(R.id.playBackframe).performClick();
        waitFor(window, 0, 2);
        // Window 0 still shows its first recorder and channel after the controls were used.
        assertEquals("Recorder 0-" + channels.get(0).getName(), text(window.getWindow(0)));

        // The bar spans the records found (half an hour): a drag to the left by a sixth moves five minutes on.
        DateSeekBar bar = (DateSeekBar) view.findViewById(R.id.playBackSeekBar);
        // The bar covers the 1800 s of records found. Dragging left by a sixth of its width moves
        // 1800 / 6 = 300 s forward, from eight to eight + 300.
        float dx = bar.getWidth() / 6f;
        float x = bar.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        long before = window.getCurTime(0);
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x - dx, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x - dx, 1, 0));
        // Waits for the current time to move off its value from before the drag, polling at most
        // 500 times; the status is then back to 0.
        for (int i = 0; i < 500 && window.getCurTime(0) == before; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(eight, before);
        assertEquals(eight + 300, window.getCurTime(0));
        waitFor(window, 0, 0);
    }

    @Test
    public void aSnapshotAndARecordingOfThePlaybackAreKeptOnThePhone() throws Exception {
        cctv = CCTVSideMenu.start();
        Fragment tab = CCTVSideMenu.open(cctv, 2);
        PlaybackFragment playback = (PlaybackFragment) tab.getChildFragmentManager()
                .findFragmentById(R.id.fragment_content);
        PlayWindow window = (PlayWindow) playback.getView().findViewById(R.id.playwindow);
        // A tap on the empty window's open button picks one channel.
        ViewGroup cell = window.getWindow(0);
        for (int i = 0; i < cell.getChildCount(); i++) {
            if (cell.getChildAt(i).isShown() && cell.getChildAt(i).hasOnClickListeners()) {
                cell.getChildAt(i).performClick();
                break;
            }
        }
        ShadowActivity.IntentForResult list = shadowOf(cctv).getNextStartedActivityForResult();
        assertEquals(DeviceListPlaybackActivity.class.getName(), list.intent.getComponent().getClassName());
        // A single-channel answer carries "channelId" instead of the "gIds" list and uses
        // RESULT_OK.
        shadowOf(cctv).receiveResult(list.intent, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("channelId", channels.get(0).getId()).putExtra("playbackType", 0)
                .putExtra("startTime", may1(7)).putExtra("endTime", may1(9)));
        waitFor(window, 0, 0);

        View view = playback.getView();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.findViewById(R.id.playback_menucamera).performClick();
        File snapshots = new File(SDCardUtil.getSDCardPath() + "/snapshot/");
        // One file directly in the snapshot folder whose name is 14 digits followed by .jpg.
        assertEquals(1, snapshots.list(named("\\d{14}\\.jpg")).length);

        view.findViewById(R.id.playback_menurecord).performClick();
        assertTrue(window.isRecording(0));
        // One second of real time lets the recording write data before it is stopped; the file is
        // checked to be non-empty.
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.findViewById(R.id.playback_menurecord).performClick();
        assertFalse(window.isRecording(0));
        String[] recordings = new File(snapshots, "video").list(named("\\d{14}\\.dav"));
        assertEquals(1, recordings.length);
        assertTrue(new File(snapshots, "video/" + recordings[0]).length() > 0);
    }

    @Test
    public void aCutSpanIsDownloadedUnderTheSnapshotFolderAndListedInTheLocalFiles() throws Exception {
        cctv = CCTVSideMenu.start();
        PlaybackFragment playback = openChannels(cctv, 0, channels.get(0));
        PlayWindow window = (PlayWindow) playback.getView().findViewById(R.id.playwindow);
        waitFor(window, 0, 0);
        View view = playback.getView();
        // The cut menu appears, and cut_start marks the current time as the start of the span.
        view.findViewById(R.id.playback_menucut).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.playBackMenu_cut).getVisibility());
        view.findViewById(R.id.cut_start).performClick();
        // The cut ends five minutes on (a drag of a sixth of the half-hour bar).
        DateSeekBar bar = (DateSeekBar) view.findViewById(R.id.playBackSeekBar);
        float x = bar.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x - bar.getWidth() / 6f, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x - bar.getWidth() / 6f, 1, 0));
        assertTrue(view.findViewById(R.id.cut_stop).isEnabled());
        view.findViewById(R.id.cut_stop).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        File videos = new File(SDCardUtil.getSDCardPath() + "/snapshot/video/");
        String[] cut = null;
        // The download runs off the main thread: the loop polls until a .dav file exists and is
        // non-empty, at most 500 times.
        for (int i = 0; i < 500 && (cut == null || cut.length == 0 || new File(videos, cut[0]).length() == 0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            cut = videos.list(named("\\d{14}\\.dav"));
        }
        String started = cctv.getString(R.string.pb_start_download_record);
        // The start-download toast is then awaited separately, because it may be posted after the
        // file has appeared.
        for (int i = 0; i < 500 && !started.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(started, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, cut.length);
        assertTrue(new File(videos, cut[0]).length() > 0);
        // The cut gets a thumbnail with the same base name, which the local-files grid expects.
        assertTrue(new File(videos, cut[0].replace(".dav", ".jpg")).isFile());

        Fragment files = CCTVSideMenu.open(cctv, 4);
        android.widget.GridView grid = (android.widget.GridView) find(files.getView(), android.widget.GridView.class);
        // The local files list the cut as one entry, its .dav and .jpg together.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void aMultiOpenLeftHalfDoneOpensNothingOnTheNextPlaybackScreen() throws Exception {
        cctv = CCTVSideMenu.start();
        openChannels(cctv, -1, channels.get(0), channels.get(1));
        // The user leaves while the first channel's records are still being looked up.
        Thread.sleep(300);
        CCTVSideMenu.open(cctv, 4);

        Fragment tab = CCTVSideMenu.open(cctv, 2);
        PlaybackFragment playback = (PlaybackFragment) tab.getChildFragmentManager()
                .findFragmentById(R.id.fragment_content);
        PlayWindow window = (PlayWindow) playback.getView().findViewById(R.id.playwindow);
        ViewGroup cell = window.getWindow(0);
        for (int i = 0; i < cell.getChildCount(); i++) {
            if (cell.getChildAt(i).isShown() && cell.getChildAt(i).hasOnClickListeners()) {
                cell.getChildAt(i).performClick();
                break;
            }
        }
        ShadowActivity.IntentForResult list = shadowOf(cctv).getNextStartedActivityForResult();
        shadowOf(cctv).receiveResult(list.intent, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("channelId", channels.get(0).getId()).putExtra("playbackType", 0)
                .putExtra("startTime", may1(7)).putExtra("endTime", may1(9)));
        waitFor(window, 0, 0);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // Only window 0 was asked for on the new screen; window 1 stays without a camera and text,
        // so nothing from the abandoned request reached it.
        assertEquals(null, window.getCamera(1));
        assertEquals("", text(window.getWindow(1)));
    }

    /**
     * Depth-first search that returns the view itself or its first descendant of the given class,
     * or null if none is found.
     */
    private static View find(View view, Class<?> kind) {
        if (kind.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Accepts a name only if the whole name matches the regular expression, since String.matches
     * requires a full match.
     */
    private static java.io.FilenameFilter named(final String pattern) {
        return new java.io.FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.matches(pattern);
            }
        };
    }

    /**
     * Returns a TextView's own text. Otherwise it joins the text of all descendants in child order
     * with no separator, which gives an empty string for a view without any text.
     */
    static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
