/*
 * Robolectric tests of DetectAreaActivity, the 32 by 32 motion-region grid editor. open starts the
 * activity with a motion config and channel id in its intent. touch sends a synthetic touch event
 * at the centre of one cell. saved presses save and returns the config from the result intent. One
 * test checks how strokes set or clear cells in byRegion. The other checks that per-region mode
 * edits stuRegion[0] and that Back returns nothing.
 */
package com.mm.android.direct.remoteconfig.motiondetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.android.direct.gdmssphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DetectAreaActivityTest {

    /** As MotionDetectConfigActivity opens it: the channel's motion config and the channel id. */
    private DetectAreaActivity open(CFG_MOTION_INFO info) {
        // The extra keys are the ones saved reads the edited config back from ("motionDetect").
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetectAreaActivity.class);
        intent.putExtra("motionDetect", info);
        intent.putExtra("channel_id", 1);
        return Robolectric.buildActivity(DetectAreaActivity.class, intent).setup().get();
    }

    private static void touch(View grid, int action, int row, int col) {
        // Cell centre: for a 640 px wide grid each cell is 20 px, so column 3 maps to x = 3.5 *
        // 640 / 32 = 70 px; the same holds for rows and height.
        float x = (col + 0.5f) * grid.getWidth() / 32;
        float y = (row + 0.5f) * grid.getHeight() / 32;
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; metaState 0. The event comes from the MotionEvent
        // pool, so it is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Dispatched straight to the grid view, skipping the activity's own touch handling.
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    private static CFG_MOTION_INFO saved(Activity activity) {
        // Save must leave RESULT_OK and finish the activity before the result intent is read.
        activity.findViewById(R.id.title_right_image).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(activity.isFinishing());
        return (CFG_MOTION_INFO) shadow.getResultIntent().getSerializableExtra("motionDetect");
    }

    @Test
    public void aStrokeSetsOrClearsTheCellsItCrossesAndSaveReturnsTheGrid() {
        CFG_MOTION_INFO info = new CFG_MOTION_INFO();
        // Two cells start out set; the strokes below change the count from 2 to 3.
        info.byRegion[0][0] = 1;
        info.byRegion[5][3] = 1;
        DetectAreaActivity activity = open(info);
        View grid = activity.findViewById(R.id.detect_area_view);
        assertTrue(grid.getWidth() > 0 && grid.getHeight() > 0);

        // a stroke starting on a clear cell sets every cell it crosses
        touch(grid, MotionEvent.ACTION_DOWN, 2, 3);
        touch(grid, MotionEvent.ACTION_MOVE, 2, 4);
        touch(grid, MotionEvent.ACTION_MOVE, 2, 5);
        touch(grid, MotionEvent.ACTION_UP, 2, 5);
        // a stroke starting on a set cell clears, also cells that were set before
        touch(grid, MotionEvent.ACTION_DOWN, 0, 0);
        touch(grid, MotionEvent.ACTION_MOVE, 5, 3);
        touch(grid, MotionEvent.ACTION_MOVE, 6, 3);
        touch(grid, MotionEvent.ACTION_UP, 6, 3);

        byte[][] region = saved(activity).byRegion;
        // Counts every non-zero cell in the returned grid, so cells the strokes should not have
        // touched are checked too.
        int set = 0;
        for (byte[] row : region) {
            for (byte cell : row) {
                set += cell != 0 ? 1 : 0;
            }
        }
        assertEquals(3, set);
        assertEquals(1, region[2][3]);
        assertEquals(1, region[2][4]);
        assertEquals(1, region[2][5]);
    }

    @Test
    public void aConfigByRegionsEditsTheFirstRegionAndBackDropsTheEdits() {
        CFG_MOTION_INFO info = new CFG_MOTION_INFO();
        // With abDetectRegion true the editor works on the first region instead of byRegion.
        info.abDetectRegion = true;
        DetectAreaActivity activity = open(info);
        View grid = activity.findViewById(R.id.detect_area_view);
        // (31,31) is the last row and column, so all 32 cells on each axis map onto the view.
        touch(grid, MotionEvent.ACTION_DOWN, 31, 31);
        touch(grid, MotionEvent.ACTION_UP, 31, 31);
        CFG_MOTION_INFO result = saved(activity);
        assertEquals(1, result.stuRegion[0].byRegion[31][31]);
        // The top-level grid stays untouched in region mode.
        assertEquals(0, result.byRegion[31][31]);

        DetectAreaActivity again = open(info);
        // A single down event is enough to change the grid before Back is pressed.
        touch(again.findViewById(R.id.detect_area_view), MotionEvent.ACTION_DOWN, 0, 0);
        again.findViewById(R.id.title_left_image).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        // No result intent, so the caller gets none of the edits.
        assertEquals(null, shadowOf(again).getResultIntent());
    }
}
