/*
 * Checks that dragging a DateSeekBar shifts its progress by the dragged distance scaled to the
 * visible span. It also checks that the stop callback reports the start date plus the progress in
 * seconds, together with the window index. touch feeds single-pointer events through
 * dispatchTouchEvent. The bar is laid out at 800 by 100 px before any touch, so its width is
 * known.
 */
package com.mm.progressbar.timebar;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateSeekBarTest {

    /**
     * Stays -1 until onStopTrackingTouch runs on the final ACTION_UP.
     */
    private long stoppedAt = -1;
    private int stoppedWindow = -1;

    private static void touch(DateSeekBar bar, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal, and y is fixed at 50, the middle of the 100 px
        // height.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 50, 0);
        bar.dispatchTouchEvent(event);
        event.recycle();
    }

    /** An hour across 800 px: dragging 200 px left moves the time under the centre line 900 s on. */
    @Test
    public void dragMovesTheTimeUnderTheCentreLineBySpanPerWidth() {
        DateSeekBar bar = new DateSeekBar(RuntimeEnvironment.getApplication());
        bar.measure(0, 0);
        bar.layout(0, 0, 800, 100);
        Date start = new Date(1700000000000L);
        bar.setStartDate(start);
        bar.setWinIndex(3);
        // This scale makes 800 px span 3600 s, so each pixel is 3600 / 800 = 4.5 s.
        bar.setScale(DateSeekBar.MAX / 3600);
        // Progress is counted in seconds from the start date.
        bar.setProgress(1000);
        bar.setOnSeekBarChangeListener(new DateSeekBar.OnDateSeekBarChangeListener() {
            public void onProgressChanged(DateSeekBar seekBar, float progress, float posPercent) {
            }

            public void onStartTrackingTouch(DateSeekBar seekBar, float progress, float posPercent) {
            }

            public void onStopTrackingTouch(DateSeekBar seekBar, long seconds, int winIndex) {
                stoppedAt = seconds;
                stoppedWindow = winIndex;
            }

            public void onStopZoom(DateSeekBar seekBar, float scale) {
            }
        });

        // Down at 400, then moves to 300 and 200: a 200 px drag to the left, made in two steps.
        touch(bar, MotionEvent.ACTION_DOWN, 400);
        touch(bar, MotionEvent.ACTION_MOVE, 300);
        touch(bar, MotionEvent.ACTION_MOVE, 200);
        touch(bar, MotionEvent.ACTION_UP, 200);

        // 1000 + 200 px × 4.5 s = 1900.
        assertEquals(1900f, bar.getProgress(), 0.01f);
        // The start date, 1700000000 in seconds, plus 1900 of progress.
        assertEquals(1700000000L + 1900, stoppedAt);
        assertEquals(3, stoppedWindow);
        // getSeekBarTime maps progress 1900 to the start date plus 1900000 ms.
        assertEquals(new Date(1700000000000L + 1900000L), bar.getSeekBarTime(bar.getProgress()));
    }
}
