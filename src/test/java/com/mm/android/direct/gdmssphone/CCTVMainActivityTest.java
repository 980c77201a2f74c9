package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mm.android.direct.devicemanager.DeviceManagerFragment;
import com.mm.android.direct.emap.EMapGridtFragment;
import com.mm.android.direct.favorite.FavoriteListFragment;
import com.mm.android.direct.localfile.LocalFileFragment;
import com.mm.android.direct.localsetting.LocalSettingFragment;
import com.mm.android.direct.more.MoreFragment;
import com.mm.android.direct.playback.PlayBackTabFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.push.PushFragment;
import com.mm.android.direct.utility.SDCardUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CCTVMainActivityTest {

    /** The intent the home screen's CCTV entry sends. */
    static Intent cctvIntentFromHome() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Late on the clock: the tap guard (static) then lets the early taps of the tests that follow through.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        home.findViewById(R.id.cctv_module_area).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private static Fragment content(CCTVMainActivity cctv) {
        ShadowLooper.idleMainLooper();
        return cctv.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
    }

    /** Each side-menu entry (list order of raw/menu_listitems) opens its screen; the last is back after a restart. */
    @Test
    public void eachSideMenuEntryOpensItsScreenAndTheLastIsRestored() {
        // A phone with room on its storage (playback opens only then).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(SDCardUtil.getSDCardPath(), 1 << 20, 1 << 20, 1 << 20);
        ActivityController<CCTVMainActivity> controller = Robolectric.buildActivity(CCTVMainActivity.class,
                cctvIntentFromHome()).setup();
        CCTVMainActivity cctv = controller.get();
        Class<?>[] screens = { LivePreviewFragment.class, PushFragment.class, PlayBackTabFragment.class,
                DeviceManagerFragment.class, LocalFileFragment.class, EMapGridtFragment.class,
                FavoriteListFragment.class, LocalSettingFragment.class, MoreFragment.class };
        // The playback entry's row reads so.
        ExpandableListView side = (ExpandableListView) cctv.findViewById(R.id.mainmenu_leftmenu);
        View row = side.getExpandableListAdapter().getChildView(0, 2, false, null, side);
        assertEquals("Playback", ((TextView) row.findViewById(R.id.menu_child_name)).getText().toString());
        for (int position = 0; position < screens.length; position++) {
            cctv.openResideeMenu();
            assertTrue(cctv.getResideMenuState());
            ExpandableListView menu = (ExpandableListView) cctv.findViewById(R.id.mainmenu_leftmenu);
            // Flat position 0 is the group's (empty) header; the entries follow.
            menu.performItemClick(null, position + 1, position);
            assertFalse(cctv.getResideMenuState());
            assertEquals(screens[position], content(cctv).getClass());
        }

        // Back with the help screen last chosen: a restart (the system recreating the screen) opens help again.
        controller.recreate();
        assertEquals(MoreFragment.class, content(controller.get()).getClass());
    }
}
