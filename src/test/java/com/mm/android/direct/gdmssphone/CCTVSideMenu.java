package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The CCTV screen as the home screen opens it (MainActivity.goCCTV), and an entry of its side menu picked. */
public final class CCTVSideMenu {
    private CCTVSideMenu() {
    }

    public static CCTVMainActivity start() {
        // The tap guard (UIUtility.isFastDoubleClick) keeps the last tap's uptime across the tests of a run, while
        // each test's clock starts again: the clock moves past any earlier test's taps first.
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CCTVMainActivity.class);
        CCTVMainActivity activity = Robolectric.buildActivity(CCTVMainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Taps the side menu's entry of the given id (res/raw/menu_listitems.xml); returns the content shown then. */
    public static Fragment open(CCTVMainActivity activity, int menuId) {
        ExpandableListView list = (ExpandableListView) activity.getWindow().getDecorView()
                .findViewById(R.id.mainmenu_leftmenu);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int k = 0; k < adapter.getChildrenCount(0); k++) {
            if (((CCTVMainActivity.MenuItem) adapter.getChild(0, k)).id == menuId) {
                list.performItemClick(null,
                        list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, k)), 0);
                ShadowLooper.idleMainLooper();
                return activity.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
            }
        }
        throw new AssertionError("no side menu entry " + menuId);
    }
}
