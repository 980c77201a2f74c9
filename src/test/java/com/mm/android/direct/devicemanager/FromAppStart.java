package com.mm.android.direct.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** The way the app reaches the device manager: the launcher, the CCTV entry, the side menu's device-manager item. */
public final class FromAppStart {
    private static ActivityController<CCTVMainActivity> cctv;

    private FromAppStart() {
    }

    /** The CCTV screen paused and resumed, as when a screen it opened closes. */
    public static void comeBack() {
        cctv.pause().resume();
        idle();
    }

    /** The CCTV screen opened from the home screen, then the side menu item with id 3. */
    public static DeviceManagerFragment openDeviceManager() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        home.findViewById(R.id.cctv_module_area).performClick();
        Intent cctv = shadowOf(home).getNextStartedActivity();
        FromAppStart.cctv = Robolectric.buildActivity(CCTVMainActivity.class, cctv).setup();
        CCTVMainActivity screen = FromAppStart.cctv.get();
        idle();
        ExpandableListView menu = (ExpandableListView) screen.findViewById(R.id.mainmenu_leftmenu);
        if (menu == null) {
            menu = ReflectionHelpers.getField(screen, "mExpListView");
        }
        ExpandableListAdapter items = menu.getExpandableListAdapter();
        int child = -1;
        for (int i = 0; i < items.getChildrenCount(0) && child < 0; i++) {
            if ((Integer) ReflectionHelpers.getField(items.getChild(0, i), "id") == 3) {
                child = i;
            }
        }
        assertTrue("the side menu offers the device manager", child >= 0);
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)), 0);
        idle();
        Object shown = screen.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
        assertTrue(String.valueOf(shown), shown instanceof DeviceManagerFragment);
        return (DeviceManagerFragment) shown;
    }

    /** The device list laid out, as on a phone screen. */
    public static ListView list(DeviceManagerFragment fragment) {
        ListView list = (ListView) fragment.getView().findViewById(R.id.device_listview);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** Taps the device row (after the one header row) and returns the popup menu it opens. */
    public static PopupWindow tapDevice(DeviceManagerFragment fragment, int index) {
        ListView list = list(fragment);
        list.performItemClick(list.getChildAt(index + 1), index + 1, index + 1);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu;
    }

    /** The next screen the fragment's activity starts, waiting for the device's answer if need be. */
    public static Intent nextStarted(DeviceManagerFragment fragment) throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 1000 && started == null; i++) {
            idle();
            started = shadowOf(fragment.getActivity()).getNextStartedActivity();
            Thread.sleep(10);
        }
        return started;
    }

    public static void assertScreen(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
