package com.mm.android.direct.localsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mm.android.direct.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.gdmssphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocalSettingActivityTest {

    @Test
    public void aPickedPtzStepIsStoredAndShownAndTheBackButtonCloses() {
        LocalSettingActivity activity = Robolectric.setupActivity(LocalSettingActivity.class);
        TextView ptz = (TextView) activity.findViewById(R.id.setting_ptz_value);
        assertEquals("5", ptz.getText().toString());
        assertEquals("30 s", ((TextView) activity.findViewById(R.id.setting_preplayback_time_value)).getText());

        activity.findViewById(R.id.setting_ptz).performClick();
        Intent spinner = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CommonSpinnerActivity.class.getName(), spinner.getComponent().getClassName());
        assertEquals(8, spinner.getStringArrayListExtra("item_titles").size());
        assertEquals(Arrays.asList(4), spinner.getIntegerArrayListExtra("item_selected_ids"));

        Intent picked = new Intent();
        picked.putExtra("eventId", spinner.getIntExtra("eventId", 0));
        picked.putIntegerArrayListExtra("item_selected_ids", new ArrayList<Integer>(Arrays.asList(6)));
        shadowOf(activity).receiveResult(spinner, Activity.RESULT_OK, picked);
        assertEquals(7, activity.getSharedPreferences("dss_config", 0).getInt("ptz", 0));
        assertEquals("7", ptz.getText().toString());

        activity.findViewById(R.id.title_left_image).performClick();
        assertTrue(activity.isFinishing());
    }
}
