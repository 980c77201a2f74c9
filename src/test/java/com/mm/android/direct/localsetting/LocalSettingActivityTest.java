/*
 * Checks the local-settings screen opened from More and the same settings inside CCTV. Each
 * setting is changed through pick(), which taps its row, checks that a CommonSpinnerActivity was
 * started for a result and hands back an answer. The test reads the values stored in the
 * "dss_config" preferences and the labels on screen, checks that a cancelled picker changes
 * nothing, and then finds the same stored values in CCTV's settings fragment.
 */
package com.mm.android.direct.localsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mm.android.direct.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.more.MoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocalSettingActivityTest {

    /** Taps a setting's row and answers its picker (CommonSpinnerActivity) with the given index. */
    private static Intent pick(Activity screen, int row, int index, int resultCode) {
        // Moves the main looper's clock on by 600 ms before each tap, so taps made in a row are
        // spaced apart in time.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        screen.findViewById(row).performClick();
        Intent spinner = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CommonSpinnerActivity.class.getName(), spinner.getComponent().getClassName());
        Intent picked = new Intent();
        // The answer carries back the picker's eventId, which is how the screen tells which
        // setting the chosen index belongs to.
        picked.putExtra("eventId", spinner.getIntExtra("eventId", 0));
        picked.putIntegerArrayListExtra("item_selected_ids", new ArrayList<Integer>(Arrays.asList(index)));
        // RESULT_OK delivers the chosen index. Any other code delivers a null intent, which the
        // checks below show leaves the stored value as it was.
        shadowOf(screen).receiveResult(spinner, resultCode, resultCode == Activity.RESULT_OK ? picked : null);
        return spinner;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opened from More: the four settings are stored; CCTV's settings screen (side menu) shows them. */
    @Test
    public void theSettingsPickedFromMoreAreStoredAndShownInCctvAndACancelChangesNothing() {
        MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
        more.findViewById(R.id.more_local_setting).performClick();
        LocalSettingActivity settings = Robolectric.buildActivity(LocalSettingActivity.class,
                shadowOf(more).getNextStartedActivity()).setup().get();
        View root = settings.getWindow().getDecorView();
        // Defaults before any pick: PTZ 5 and pre-playback 30 s.
        assertEquals("5", text(root, R.id.setting_ptz_value));
        assertEquals("30 s", text(root, R.id.setting_preplayback_time_value));

        Intent spinner = pick(settings, R.id.setting_ptz, 6, Activity.RESULT_OK);
        // The PTZ picker offers 8 values and starts on index 4 for the value 5. Picking index 6
        // stores 7, one above the index.
        assertEquals(8, spinner.getStringArrayListExtra("item_titles").size());
        assertEquals(Arrays.asList(4), spinner.getIntegerArrayListExtra("item_selected_ids"));
        pick(settings, R.id.setting_capture_mode, 1, Activity.RESULT_OK);
        pick(settings, R.id.setting_push_time, 3, Activity.RESULT_OK);
        pick(settings, R.id.setting_preplayback_time, 0, Activity.RESULT_OK);
        // This cancelled PTZ pick is why ptz is still 7 below rather than a value for index 1.
        pick(settings, R.id.setting_ptz, 1, Activity.RESULT_CANCELED);
        SharedPreferences config = settings.getSharedPreferences("dss_config", 0);
        assertEquals(7, config.getInt("ptz", 0));
        assertEquals(1, config.getInt("captureMode", 0));
        assertEquals(3, config.getInt("pushTime", 0));
        // The default here is -1, so the test can tell a stored 0 (index 0) from a missing key.
        assertEquals(0, config.getInt("prePlaybackTime", -1));
        assertEquals("7", text(root, R.id.setting_ptz_value));
        // Push-time index 3 is shown as 120 s.
        assertEquals("120 s", text(root, R.id.setting_push_time_value));
        settings.findViewById(R.id.title_left_image).performClick();
        assertTrue(settings.isFinishing());

        // CCTV as the home screen opens it; its side menu's "Local settings" (8th entry) shows the stored values,
        // and its picker too may be cancelled.
        CCTVMainActivity cctv = Robolectric.buildActivity(CCTVMainActivity.class,
                new Intent(more, CCTVMainActivity.class)).setup().get();
        ((ExpandableListView) cctv.findViewById(R.id.mainmenu_leftmenu)).performItemClick(null, 8, 7);
        ShadowLooper.idleMainLooper();
        // The side-menu entry replaces the fragment in main_content_fragment; its view holds the
        // same value rows as the activity.
        View fragment = cctv.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment).getView();
        assertEquals("7", text(fragment, R.id.setting_ptz_value));
        assertEquals(settings.getResources().getStringArray(R.array.local_cfg_capture_mode)[1],
                text(fragment, R.id.setting_capture_mode_value));
        assertEquals("120 s", text(fragment, R.id.setting_push_time_value));
        // Pre-playback index 0 stored earlier is shown as 5 s here.
        assertEquals("5 s", text(fragment, R.id.setting_preplayback_time_value));
        pick(cctv, R.id.setting_ptz, 2, Activity.RESULT_CANCELED);
        pick(cctv, R.id.setting_preplayback_time, 11, Activity.RESULT_OK);
        assertEquals(11, config.getInt("prePlaybackTime", -1));
        // Index 11 is stored as 11 and shown as 60 s, while the cancelled PTZ pick before it left
        // ptz at 7.
        assertEquals("60 s", text(fragment, R.id.setting_preplayback_time_value));
        assertEquals(7, config.getInt("ptz", 0));
    }
}
