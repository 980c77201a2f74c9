/*
 * Builds a PTZWheel into a bare LinearLayout, sets its NumberPicker children directly and checks
 * the number getCurrentNum builds from them.
 */
package com.mm.android.direct.widget.wheel;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PTZWheelTest {

    /** The preset number is hundreds, tens and units of the three wheels; it starts at 1. */
    @Test
    public void theThreeWheelsMakeThePresetNumber() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout panel = new LinearLayout(context);
        PTZWheel wheel = new PTZWheel(context, panel);
        assertEquals(1, wheel.getCurrentNum());

        // The test expects the panel's first child to be the row holding the three pickers in
        // order, so changing that layout breaks it. Setting 2, 0 and 7 gives 2*100 + 0*10 + 7 =
        // 207.
        ViewGroup row = (ViewGroup) panel.getChildAt(0);
        ((NumberPicker) row.getChildAt(0)).setValue(2);
        ((NumberPicker) row.getChildAt(1)).setValue(0);
        ((NumberPicker) row.getChildAt(2)).setValue(7);
        assertEquals(207, wheel.getCurrentNum());
    }
}
