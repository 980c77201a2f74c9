/*
 * Drives two picker screens with the intents their callers send and checks what they return.
 * ChannelChooseActivity receives channel names and the indexes already chosen and returns the
 * checked indexes. DetectShowActivity lists 42 period strings of the form "flag
 * HH:mm:ss-HH:mm:ss"; a row's checkbox switches its leading flag, and tapping its text sends the
 * time part to DateSettingActivity, whose result is merged back into that row before OK returns
 * the whole list.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PickerActivitiesTest {

    /** As the motion detection screen asks for record channels (type -1): the chosen ones come back with the new one. */
    @Test
    public void channelMaskPickerReturnsTheCheckedChannels() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelChooseActivity.class)
                .putExtra("type", -1).putExtra("channelNames", new String[] { "A", "B", "C", "D" })
                .putExtra("usefulChannel", new int[] { 0, 2 });
        Activity activity = Robolectric.buildActivity(ChannelChooseActivity.class, intent).setup().get();
        ((ListView) activity.findViewById(R.id.widgets_choose_list)).setItemChecked(3, true);
        activity.findViewById(R.id.widgets_choose_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertArrayEquals(new int[] { 0, 2, 3 }, shadowOf(activity).getResultIntent().getIntArrayExtra("usefulChannel"));
    }

    /**
     * The week's periods: one is switched off, another edited in DateSettingActivity (hours and minutes
     * picked, seconds kept; a start after the end refused), and OK returns all 42 in the same form.
     */
    @Test
    public void detectionPeriodsComeBackSwitchedAndEdited() {
        ArrayList<String> times = new ArrayList<String>();
        for (int i = 0; i < 42; i++) {
            // A leading 1 marks a period switched on; unchecking a row turns it to 0.
            times.add("1 00:00:00-23:59:59");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetectShowActivity.class)
                .putStringArrayListExtra("time", times);
        DetectShowActivity show = Robolectric.buildActivity(DetectShowActivity.class, intent).setup().get();
        ListView list = (ListView) show.findViewById(R.id.widgets_choose_list);
        list.measure(0, 0);
        // A 4000-pixel tall layout makes the list build child views for rows 0 through 7, which
        // getChildAt needs.
        list.layout(0, 0, 480, 4000);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.widgets_detect_check)).performClick();
        list.getChildAt(7).findViewById(R.id.widgets_detect_text).performClick();

        Intent edit = shadowOf(show).getNextStartedActivity();
        assertEquals(7, edit.getIntExtra("index", -1));
        // The editor gets the time part without the flag, and "index" tells where to put the
        // edited value back.
        assertEquals("00:00:00-23:59:59", edit.getStringExtra("time"));
        DateSettingActivity period = Robolectric.buildActivity(DateSettingActivity.class, edit).setup().get();
        TimePicker start = (TimePicker) period.findViewById(R.id.widgets_period_start);
        start.setCurrentHour(23);
        start.setCurrentMinute(59);
        ((TimePicker) period.findViewById(R.id.widgets_period_end)).setCurrentHour(8);
        period.findViewById(R.id.widgets_period_ok).performClick();
        assertFalse(period.isFinishing());
        // A start of 06:30 is before 08:59, so OK now finishes; seconds are kept, 00 on the start
        // and 59 on the end.
        start.setCurrentHour(6);
        start.setCurrentMinute(30);
        period.findViewById(R.id.widgets_period_ok).performClick();
        assertTrue(period.isFinishing());
        Intent edited = shadowOf(period).getResultIntent();
        assertEquals("06:30:00-08:59:59", edited.getStringExtra("time"));

        // Row 7 keeps its flag 1 and takes the edited range, while row 8 stays untouched.
        shadowOf(show).receiveResult(edit, Activity.RESULT_OK, edited);
        show.findViewById(R.id.widgets_choose_ok).performClick();
        ArrayList<String> back = shadowOf(show).getResultIntent().getStringArrayListExtra("time");
        assertEquals(42, back.size());
        assertEquals("0 00:00:00-23:59:59", back.get(0));
        assertEquals("1 06:30:00-08:59:59", back.get(7));
        assertEquals("1 00:00:00-23:59:59", back.get(8));
    }
}
