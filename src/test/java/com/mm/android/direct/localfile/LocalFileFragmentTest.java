/*
 * Drives the local-files screen from the CCTV side menu against a fake mounted card. The first
 * test puts a recording and its thumbnail on the card, plays the recording in
 * FilePlayBackActivity, checks each control and the seek bar, takes a snapshot, and then empties
 * the photo tab through edit mode. The second test feeds a cut-download progress report, sends the
 * CCTV screen away and back, and checks that a tap on the recording still starts the player. Tabs
 * are found through grid(), which picks the GridView on screen.
 */
package com.mm.android.direct.localfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mm.Api.Time;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.CCTVSideMenu;
import com.mm.android.direct.gdmssphone.DVRSeekBar;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.playback.CutDownloadProgress;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.uc.PlayWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The CCTV local files (side menu): the recordings and snapshots on the phone; a recording plays in the local player
 * (pause, speed, frame step, seek on its time span, snapshot); edit mode ticks all and deletes them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFileFragmentTest {
    /** 2026-01-01 12:00:00 UTC; the recording covers five minutes. */
    private static final long BEGIN = 1767268800L;

    /**
     * Creates any missing parent folders, writes the bytes and returns the same file, so a call
     * can stand as an argument or as a stored value.
     */
    private static File write(File file, byte[] content) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return file;
    }

    @Test
    public void aRecordingPlaysWithItsControlsAndTheTickedFilesAreDeleted() throws Exception {
        // Both tests mount external storage and register statistics of 1 << 20 = 1,048,576 for the
        // card path, so the app finds a card with space on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(SDCardUtil.getSDCardPath(), 1 << 20, 1 << 20, 1 << 20);
        String snapshots = SDCardUtil.getSDCardPath() + "/snapshot/";
        // A recording as the player writes it (its span), and its thumbnail.
        File recording = write(new File(snapshots + "video/20260101120000.dav"), (BEGIN + " " + (BEGIN + 300)).getBytes());
        // The thumbnail sits next to the recording under the same base name; the video tab counts
        // the pair as one entry.
        write(new File(snapshots + "video/20260101120000.jpg"), new byte[0]);

        CCTVMainActivity cctv = CCTVSideMenu.start();
        Fragment files = CCTVSideMenu.open(cctv, 4);
        assertTrue(String.valueOf(files), files instanceof LocalFileFragment);
        View root = files.getView();
        GridView videos = grid(root);
        // One item: the recording and its thumbnail together, not two files.
        assertEquals(1, videos.getAdapter().getCount());

        videos.performItemClick(null, 0, 0);
        Intent played = shadowOf(cctv).getNextStartedActivity();
        assertEquals(FilePlayBackActivity.class.getName(), played.getComponent().getClassName());
        // The activity is built from the intent the grid started, so it receives the same extras
        // the real launch would carry.
        ActivityController<FilePlayBackActivity> controller = Robolectric.buildActivity(FilePlayBackActivity.class,
                played).setup();
        FilePlayBackActivity player = controller.get();
        ShadowLooper.idleMainLooper();
        PlayWindow window = (PlayWindow) player.findViewById(R.id.playwindow);
        assertEquals(0, window.getPlayerStatus(0));
        // The end-time label comes from the second number stored in the file, BEGIN + 300.
        assertEquals(new Time(BEGIN + 300).toShortString(), text(player, R.id.file_playBack_endTime));

        // Play and pause share one button: the status goes from 0 to 2 on the first tap and back
        // to 0 on the second. Each tap is followed by a 600 ms looper idle, so the taps are spaced
        // apart in time.
        player.findViewById(R.id.file_playback_play).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, window.getPlayerStatus(0));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        player.findViewById(R.id.file_playback_play).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(0, window.getPlayerStatus(0));
        player.findViewById(R.id.file_playback_fast).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // A single tap on fast sets the speed to 2.
        assertEquals(2f, window.getPlaySpeed(0), 0f);
        player.findViewById(R.id.file_playback_frame).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(2, window.getPlayerStatus(0));

        // A tap in the middle of the bar seeks to the middle of the recording, and playing goes on.
        DVRSeekBar bar = (DVRSeekBar) player.findViewById(R.id.file_playBack_seekbar);
        // The span is 300 s, so half the bar's width maps to BEGIN + 150 and a progress of 150,
        // the seconds counted from BEGIN.
        float middle = bar.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, middle, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, middle, 1, 0));
        // Real sleeps, not looper idles, give the player's own work time to land: the loop polls
        // for at most about one second, and then 50 ms more plus an idle let the bar catch up.
        for (int i = 0; i < 100 && window.getCurTime(0) != BEGIN + 150; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        assertEquals(BEGIN + 150, window.getCurTime(0));
        assertEquals(0, window.getPlayerStatus(0));
        assertEquals(150f, bar.getProgress(), 0f);

        player.findViewById(R.id.file_hor_menucamera).performClick();
        // The snapshot is counted only after the player is destroyed. Only files directly in the
        // snapshot folder whose names are 14 digits followed by .jpg count; the thumbnail under
        // video/ is left out, because listFiles does not go into subfolders.
        controller.pause().stop().destroy();
        File[] shots = new File(snapshots).listFiles();
        int pictures = 0;
        for (File shot : shots) {
            pictures += shot.getName().matches("\\d{14}\\.jpg") ? 1 : 0;
        }
        assertEquals(1, pictures);

        // The photo tab lists the snapshot; edit, select all and delete empty it.
        root.findViewById(R.id.tag_photo).performClick();
        ShadowLooper.idleMainLooper();
        GridView photos = grid(root);
        assertEquals(1, photos.getAdapter().getCount());
        root.findViewById(R.id.manage).performClick();
        View delete = root.findViewById(R.id.localfile_manage_delete);
        // Delete stays disabled until something is ticked; select marks every item.
        assertFalse(delete.isEnabled());
        root.findViewById(R.id.localfile_manage_select).performClick();
        assertTrue(delete.isEnabled());
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, photos.getAdapter().getCount());
        // Deleting in the photo tab removes the snapshot only, so the recording is still on the
        // card.
        assertTrue(recording.exists());
    }

    /** A cut downloading when the screen is left, and done before it comes back, plays. */
    @Test
    public void aCutFinishedWhileAwayPlays() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(SDCardUtil.getSDCardPath(), 1 << 20, 1 << 20, 1 << 20);
        write(new File(SDCardUtil.getSDCardPath() + "/snapshot/video/20260101120000.dav"),
                (BEGIN + " " + (BEGIN + 300)).getBytes());
        CCTVMainActivity cctv = CCTVSideMenu.start();
        GridView videos = grid(CCTVSideMenu.open(cctv, 4).getView());
        // Reports a progress of 50 for the cut named like the recording, so the screen holds a
        // half-done download when it is left.
        CutDownloadProgress.listener.onCutDownloadProgress(50, "20260101120000");
        ShadowLooper.idleMainLooper();
        // The controller of the started CCTV activity is read from its shadow by reflection, so
        // the same activity can be paused, stopped and brought back.
        ActivityController<?> away = ReflectionHelpers.getField(shadowOf(cctv), "controller");
        // the cut's download ends while the screen is away
        away.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();

        // After coming back, a tap on the recording must still start the player; a leftover
        // half-done state would stop it.
        videos.performItemClick(null, 0, 0);
        Intent played = shadowOf(cctv).getNextStartedActivity();
        assertEquals(FilePlayBackActivity.class.getName(), played.getComponent().getClassName());
    }

    /**
     * Finds the TextView by id in the player and returns its text as a String.
     */
    private static String text(FilePlayBackActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first GridView that is actually shown. The tabs keep
     * several grids in the layout, so the check on isShown picks the one of the current tab.
     * Returns null if no grid is shown.
     */
    private static GridView grid(View view) {
        if (view instanceof GridView && view.isShown()) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = grid(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }
}
