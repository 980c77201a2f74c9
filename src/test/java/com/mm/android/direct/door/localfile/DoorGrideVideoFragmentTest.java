package com.mm.android.direct.door.localfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.SDCardUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The door recordings on the phone, in the grid the door screen's local files tab shows (its title holds the edit
 * button): newest first, a tap plays one in the door player, edit mode deletes the ticked ones with their thumbnails.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorGrideVideoFragmentTest {

    private static File file(File dir, String name) throws Exception {
        File f = new File(dir, name);
        assertTrue(f.createNewFile());
        return f;
    }

    @Test
    public void recordingsPlayInTheDoorPlayerAndTheTickedOnesAreDeleted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(SDCardUtil.getSDCardPath() + "/snapshot/door/video/");
        dir.mkdirs();
        File older = file(dir, "20260101120000.dav");
        File olderThumb = file(dir, "20260101120000.jpg");
        File newer = file(dir, "20260101130000.dav");

        // The door screen: its title with the back and edit buttons, the tab's content below.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(host);
        ImageView back = new ImageView(host);
        back.setId(R.id.title_left_image);
        root.addView(back);
        ImageView edit = new ImageView(host);
        edit.setId(R.id.title_right_image);
        root.addView(edit);
        FrameLayout content = new FrameLayout(host);
        content.setId(R.id.fragment_content);
        root.addView(content);
        host.setContentView(root);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new DoorGrideVideoFragment())
                .commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = findGrid(content);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Intent played = shadowOf(host).getNextStartedActivity();
        assertEquals(DoorFilePlayBackActivity.class.getName(), played.getComponent().getClassName());
        assertEquals(newer.getPath(), played.getStringExtra("fileName"));
        assertEquals("20260101130000", played.getStringExtra("name"));

        edit.performClick();
        assertEquals(android.view.View.INVISIBLE, back.getVisibility());
        ImageView delete = (ImageView) host.findViewById(R.id.localfile_manage_delete);
        assertFalse(delete.isEnabled());
        grid.performItemClick(null, 1, 1);
        assertTrue(delete.isEnabled());
        delete.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(older.exists());
        assertFalse(olderThumb.exists());
        assertTrue(newer.exists());
        assertEquals(1, grid.getAdapter().getCount());
    }

    private static GridView findGrid(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child instanceof GridView) {
                return (GridView) child;
            }
            if (child instanceof android.view.ViewGroup) {
                GridView grid = findGrid((android.view.ViewGroup) child);
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }
}
