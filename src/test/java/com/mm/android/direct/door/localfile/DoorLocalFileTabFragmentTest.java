/*
 * Sets up the SD card snapshot tree under the door folder and drives the door screen's local
 * files, opened as side menu entry 1. It creates two recordings, a thumbnail for the older one and
 * a snapshot one level up. It then checks that the recordings are listed newest first, that a tap
 * starts the door player with the file's path and base name, that edit mode deletes a ticked
 * recording with its thumbnail, and that the photo tab lists and shows the snapshot. The grids are
 * found by walking the content view.
 */
package com.mm.android.direct.door.localfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.door.DoorActivityTest;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.SDCardUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * The door screen's local files (side menu): the recordings newest first, a tap plays one in the door player, edit
 * mode deletes the ticked ones with their thumbnails; the photo tab shows the snapshots, a tap shows one.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorLocalFileTabFragmentTest {

    /**
     * createNewFile returns false when the file already exists, so a file left behind earlier
     * fails the test here.
     */
    private static File file(File dir, String name) throws Exception {
        File f = new File(dir, name);
        assertTrue(f.createNewFile());
        return f;
    }

    @After
    public void tearDown() {
        DoorActivityTest.releaseTapGuard();
    }

    @Test
    public void recordingsPlayAndTheTickedOnesAreDeletedSnapshotsShow() throws Exception {
        // Marks external storage as mounted before any path under it is built or listed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(SDCardUtil.getSDCardPath() + "/snapshot/door/video/");
        dir.mkdirs();
        // The names are digits, and the larger name is expected first, at position 0.
        File older = file(dir, "20260101120000.dav");
        // A jpg with a recording's base name is that recording's thumbnail and must go with it on
        // delete.
        File olderThumb = file(dir, "20260101120000.jpg");
        File newer = file(dir, "20260101130000.dav");
        // A jpg in the parent door folder is a snapshot, counted only on the photo tab.
        file(dir.getParentFile(), "20260101140000.jpg");

        DoorActivity door = DoorActivityTest.openDoor();
        DoorActivityTest.menu(door, 1);
        View content = door.findViewById(R.id.content);
        GridView grid = findGrid((ViewGroup) content);
        // Only the two .dav files are listed; the thumbnail is not counted as a recording.
        assertEquals(2, grid.getAdapter().getCount());
        // Position 0 is the newer recording, and its intent carries the full path and the base
        // name.
        grid.performItemClick(null, 0, 0);
        Intent played = shadowOf(door).getNextStartedActivity();
        assertEquals(DoorFilePlayBackActivity.class.getName(), played.getComponent().getClassName());
        assertEquals(newer.getPath(), played.getStringExtra("fileName"));
        assertEquals("20260101130000", played.getStringExtra("name"));

        View back = door.findViewById(R.id.title_left_image);
        // The title's right button enters edit mode, which hides the back button.
        door.findViewById(R.id.title_right_image).performClick();
        assertEquals(View.INVISIBLE, back.getVisibility());
        ImageView delete = (ImageView) door.findViewById(R.id.localfile_manage_delete);
        // Delete stays disabled until at least one item is ticked.
        assertFalse(delete.isEnabled());
        // In edit mode a click ticks position 1, the older recording, instead of playing it.
        grid.performItemClick(null, 1, 1);
        assertTrue(delete.isEnabled());
        delete.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the deletion finishes before the files and the count are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(older.exists());
        assertFalse(olderThumb.exists());
        assertTrue(newer.exists());
        assertEquals(1, grid.getAdapter().getCount());

        // the photo tab in the title: the snapshot, shown on a tap
        door.findViewById(R.id.door_tag_photo).performClick();
        ShadowLooper.idleMainLooper();
        GridView photos = findGrid((ViewGroup) content);
        assertEquals(1, photos.getAdapter().getCount());
        photos.performItemClick(null, 0, 0);
        Dialog shown = ShadowDialog.getLatestDialog();
        // The picture opens a new dialog, not the earlier confirm dialog, and it must be showing.
        assertTrue(shown != confirm && shown.isShowing());
    }

    /**
     * Depth-first search that returns the first GridView under the group, or null when there is
     * none.
     */
    private static GridView findGrid(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof GridView) {
                return (GridView) child;
            }
            if (child instanceof ViewGroup) {
                GridView grid = findGrid((ViewGroup) child);
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }
}
