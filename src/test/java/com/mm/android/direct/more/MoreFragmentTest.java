/*
 * Opens Help from CCTV's side menu and checks its fragment. The list holds 9 topics: topic 1
 * starts WebViewActivity with a bundled HTML page and a title resource, and topic 5 starts
 * MsgNotReceiverTipActivity. The fragment's title reads fun_help, and its left title image opens
 * the side menu.
 */
package com.mm.android.direct.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.about.WebViewActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.localsetting.MsgNotReceiverTipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    /** CCTV's side-menu "Help" (9th entry): topics open their pages and the tips; the title button the menu. */
    @Test
    public void helpFromTheCctvSideMenuOpensPagesTheTipsAndTheTitleButtonTheMenu() {
        CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CCTVMainActivity.class)).setup().get();
        ((ExpandableListView) host.findViewById(R.id.mainmenu_leftmenu)).performItemClick(null, 9, 8);
        ShadowLooper.idleMainLooper();
        View root = host.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment).getView();
        ListView list = (ListView) root.findViewById(R.id.list);
        assertEquals(9, list.getAdapter().getCount());

        list.performItemClick(null, 1, 1);
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("file:///android_asset/help/html-en/preview.html", page.getStringExtra("URL"));
        assertEquals(R.string.help_preview, page.getIntExtra("title_center", 0));

        list.performItemClick(null, 5, 5);
        assertEquals(MsgNotReceiverTipActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        assertEquals(host.getString(R.string.fun_help),
                ((TextView) root.findViewById(R.id.title_center)).getText().toString());
        // The side menu is closed after the pick, so the state turning true below can come only
        // from the title button.
        assertFalse(host.getResideMenuState());
        root.findViewById(R.id.title_left_image).performClick();
        assertTrue(host.getResideMenuState());
    }
}
