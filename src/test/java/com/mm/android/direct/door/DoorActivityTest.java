package com.mm.android.direct.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mm.android.direct.door.eventmassage.DoorMessageFragment;
import com.mm.android.direct.door.localfile.DoorLocalFileTabFragment;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DoorActivityTest {

    /** The door module as the home screen opens it. */
    static DoorActivity openDoor() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        home.findViewById(R.id.door_module_area).performClick();
        Intent door = shadowOf(home).getNextStartedActivity();
        DoorActivity activity = Robolectric.buildActivity(DoorActivity.class, door).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static Fragment content(DoorActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Opens the side menu and taps its child-th entry. */
    static void menu(DoorActivity activity, int child) {
        activity.findViewById(R.id.title_left_image).performClick();
        assertTrue(activity.getResideMenuState());
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.mainmenu_leftmenu);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
        View row = list.getExpandableListAdapter().getChildView(0, child, false, null, list);
        list.performItemClick(row, flat, child);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theSideMenuOpensPreviewLocalFilesAndMessages() {
        DoorActivity door = openDoor();
        assertTrue(content(door) instanceof DoorPreviewFragment);
        TextView title = (TextView) door.findViewById(R.id.title_center);
        assertEquals(door.getString(R.string.fun_preview), title.getText().toString());

        ExpandableListView list = (ExpandableListView) door.findViewById(R.id.mainmenu_leftmenu);
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));

        menu(door, 1);
        assertTrue(String.valueOf(content(door)), content(door) instanceof DoorLocalFileTabFragment);
        assertTrue(!door.getResideMenuState());
        menu(door, 2);
        assertTrue(content(door) instanceof DoorMessageFragment);
        assertEquals(door.getString(R.string.fun_event_list), title.getText().toString());
        menu(door, 0);
        assertTrue(content(door) instanceof DoorPreviewFragment);
    }
}
