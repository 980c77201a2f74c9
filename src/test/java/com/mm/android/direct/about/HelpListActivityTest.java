/*
 * Walks the help path from the More screen: it opens the help list, taps every row and checks
 * where each one leads, then exercises the notification-tips screen and the user-experience
 * switch. Every row except the sixth must start WebViewActivity with a local asset URL whose file
 * can be read. The second row's page is also built, to check what its web view loads and the title
 * it shows. Intents are taken from Robolectric's record of started activities instead of being
 * launched, and each next screen is built from the intent that was captured.
 */
package com.mm.android.direct.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.localsetting.MsgNotReceiverMoreHelpActivity;
import com.mm.android.direct.localsetting.MsgNotReceiverTipActivity;
import com.mm.android.direct.more.MoreActivity;
import com.mm.android.direct.utility.SharedPreferUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class HelpListActivityTest {

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter with no recycled view, so that rows outside the
        // visible area can still be clicked and inspected.
        return list.getAdapter().getView(position, null, list);
    }

    private static Intent open(Activity from, int rowId) {
        // Clicks the view and returns the intent it started, or null if it started none. Taking
        // the intent removes it from the shadow's queue.
        from.findViewById(rowId).performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    /** From More: every help topic opens its page, the sixth the tips; and the user-experience switch. */
    @Test
    public void helpTopicsAndTipsFromMoreAndTheUserExperienceSwitch() throws Exception {
        MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
        // The help list is built from the intent that the More screen's help entry started, so it
        // receives whatever extras that entry set.
        HelpListActivity activity = Robolectric.buildActivity(HelpListActivity.class, open(more, R.id.more_help))
                .setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The build offers every CCTV side-menu item (OEM settings), so every topic is listed.
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("Getting started", ((TextView) row(list, 0).findViewById(R.id.device_item_desc)).getText());

        Intent tips = null;
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            list.performItemClick(row(list, position), position, position);
            // The intent is taken right after each click, so every row's check sees only the
            // intent that row produced.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Position 5, the sixth row, leads to the tips screen instead of a web page, so its
            // intent is kept for the checks below.
            if (position == 5) {
                assertEquals(MsgNotReceiverTipActivity.class.getName(), next.getComponent().getClassName());
                tips = next;
                continue;
            }
            assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
            String url = next.getStringExtra("URL");
            assertTrue(url, url.startsWith("file:///android_asset/help/html-en/"));
            InputStream page = activity.getAssets().open(url.substring("file:///android_asset/".length()));
            assertTrue(page.read() > 0);
            page.close();
            // Throws if the title_center extra is missing (0) or is not a string resource, so
            // every page must carry a valid title.
            activity.getString(next.getIntExtra("title_center", 0));
            if (position == 1) {
                // Only the second row's page is built, to check that the web view loads exactly
                // the URL passed in and that the title reads help_preview.
                WebViewActivity shown = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
                assertEquals(url, shadowOf((WebView) shown.findViewById(R.id.myWebView)).getLastLoadedUrl());
                assertEquals(activity.getString(R.string.help_preview),
                        ((TextView) shown.findViewById(R.id.title_center)).getText().toString());
            }
        }

        // The tips show whether notifications are allowed and lead to the system settings and the further help.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        // Notifications are turned off before the tips screen is created, so its notification row
        // starts unselected.
        MsgNotReceiverTipActivity tip = Robolectric.buildActivity(MsgNotReceiverTipActivity.class, tips).setup()
                .get();
        assertFalse(tip.findViewById(R.id.msg_notification).isSelected());
        // The notification row opens the app-notification settings for this package, and the
        // battery row opens the battery-optimisation list.
        Intent settings = open(tip, R.id.msg_notification);
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(tip.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, open(tip, R.id.battery_better).getAction());
        Intent moreHelp = open(tip, R.id.msg_more_help);
        // Only checks that the further-help screen sets up without throwing.
        Robolectric.buildActivity(MsgNotReceiverMoreHelpActivity.class, moreHelp).setup();

        UserExperienceActivity experience = Robolectric.buildActivity(UserExperienceActivity.class,
                open(more, R.id.more_user_experience)).setup().get();
        View check = experience.findViewById(R.id.user_experience_checkbox);
        // The switch starts selected. Each click flips both the view and the stored flag that
        // SharedPreferUtility reads back.
        assertTrue(check.isSelected());
        check.performClick();
        assertFalse(check.isSelected());
        assertFalse(SharedPreferUtility.enableFlurry(experience));
        check.performClick();
        assertTrue(SharedPreferUtility.enableFlurry(experience));
    }
}
