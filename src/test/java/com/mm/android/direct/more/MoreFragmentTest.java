package com.mm.android.direct.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mm.android.direct.about.WebViewActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.localsetting.MsgNotReceiverTipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    /** Stands where the CCTV screen hosts the help list: its onClick answers the menu button. */
    public static class Host extends FragmentActivity implements View.OnClickListener {
        int clicked;

        @Override
        public void onClick(View v) {
            clicked = v.getId();
        }
    }

    @Test
    public void topicsOpenTheirPagesTheTipsAndTheTitleButtonTheSideMenu() {
        Host host = Robolectric.setupActivity(Host.class);
        MoreFragment help = new MoreFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, help).commitNow();
        View root = help.getView();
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

        root.findViewById(R.id.title_left_image).performClick();
        assertEquals(R.id.ivTitleBtnLeft, host.clicked);
        assertEquals(host.getString(R.string.fun_help),
                ((TextView) root.findViewById(R.id.title_center)).getText().toString());
    }
}
