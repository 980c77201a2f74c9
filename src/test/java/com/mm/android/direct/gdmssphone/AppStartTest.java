package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.more.MoreActivity;
import com.mm.android.direct.preview.LivePreviewFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start as Android does it: Robolectric creates the application the manifest names ({@link MyApplication},
 * not the tests' subclass), then the launcher activity is started with the launcher intent. The README's start
 * command runs this class alone; it prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AppStartTest {

    /** In the suite, Robolectric keeps the singletons of earlier tests: what they left goes first, as a new process
     * would have none of it (TestMyApplication does the same for the other tests). */
    @BeforeClass
    public static void forgetWhatEarlierTestsLeft() {
        TestMyApplication.freshProcess();
    }

    @Test
    public void theLauncherShowsTheHomeScreenAndEachEntryOpensItsModule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(MyApplication.class, app.getClass());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names a launcher activity", launch);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        List<String> shown = new ArrayList<String>();
        texts(home.getWindow().getDecorView(), shown);
        System.out.println("Home screen: " + shown);
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.main_module_cctv)));

        // Each entry opens its module; the CCTV screen opens on the live view.
        Intent cctv = click(home, R.id.cctv_module_area, CCTVMainActivity.class);
        CCTVMainActivity cctvScreen = Robolectric.buildActivity(CCTVMainActivity.class, cctv).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment content = cctvScreen.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
        assertTrue(String.valueOf(content), content instanceof LivePreviewFragment);
        System.out.println("CCTV screen: " + content.getClass().getSimpleName());

        Robolectric.buildActivity(DoorActivity.class, click(home, R.id.door_module_area, DoorActivity.class)).setup();
        Robolectric.buildActivity(AlarmActivity.class, click(home, R.id.alarm_module_area, AlarmActivity.class))
                .setup();
        Robolectric.buildActivity(MoreActivity.class, click(home, R.id.main_more, MoreActivity.class)).setup();
    }

    private static Intent click(Activity home, int id, Class<?> expected) {
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        home.findViewById(id).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
