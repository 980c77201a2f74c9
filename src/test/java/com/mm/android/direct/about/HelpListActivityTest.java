package com.mm.android.direct.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.localsetting.MsgNotReceiverTipActivity;
import com.mm.android.direct.utility.SharedPreferUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class HelpListActivityTest {

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void everyTopicOpensItsPageAndTheSixthTheTipsScreen() throws Exception {
        HelpListActivity activity = Robolectric.setupActivity(HelpListActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The build offers every CCTV side-menu item (OEM settings), so every topic is listed.
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("Getting started", ((TextView) row(list, 0).findViewById(R.id.device_item_desc)).getText());

        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            list.performItemClick(row(list, position), position, position);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (position == 5) {
                assertEquals(MsgNotReceiverTipActivity.class.getName(), next.getComponent().getClassName());
                continue;
            }
            assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
            String url = next.getStringExtra("URL");
            assertTrue(url, url.startsWith("file:///android_asset/help/html-en/"));
            InputStream page = activity.getAssets().open(url.substring("file:///android_asset/".length()));
            assertTrue(page.read() > 0);
            page.close();
            activity.getString(next.getIntExtra("title_center", 0));
        }
    }

    @Test
    public void theUserExperienceSwitchTurnsTheStatisticsOffAndOn() {
        UserExperienceActivity activity = Robolectric.setupActivity(UserExperienceActivity.class);
        View check = activity.findViewById(R.id.user_experience_checkbox);
        assertTrue(check.isSelected());

        check.performClick();
        assertFalse(check.isSelected());
        assertFalse(SharedPreferUtility.enableFlurry(activity));

        check.performClick();
        assertTrue(SharedPreferUtility.enableFlurry(activity));
    }
}
