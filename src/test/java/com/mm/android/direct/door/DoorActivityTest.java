/*
 * Drives the door module from the home screen against a simulated door station. One test covers
 * the live preview with talk, unlock, snapshot, recording and stream switch. Another covers a call
 * answered while the module is open, where the station hangs up and a later talk is refused
 * because another holds the station, and a third covers side-menu navigation between preview,
 * local files and messages. The static helpers open the module, fetch the current content
 * fragment, tap menu entries, store a station and poll the main looper for a condition, and
 * DoorCallActivityTest reuses several of them. Tear-down logs out, resets the SDK's simulated
 * devices and releases the tap guard.
 */
package com.mm.android.direct.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mm.android.direct.door.eventmassage.DoorMessageFragment;
import com.mm.android.direct.door.localfile.DoorLocalFileTabFragment;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.push.PushHelper;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.company.NetSDK.INetSDK;
import com.mm.buss.login.LoginModule;
import com.mm.db.DBHelper;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FilenameFilter;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DoorActivityTest {

    /** The door module as the home screen opens it. */
    public static DoorActivity openDoor() {
        // Starting from the package's launch intent gives MainActivity the same intent that a
        // normal app launch would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // 600 ms of main-looper time lets delayed home-screen work run before the door tile is
        // tapped.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        home.findViewById(R.id.door_module_area).performClick();
        Intent door = shadowOf(home).getNextStartedActivity();
        // DoorActivity is built from the intent the tile started, and the looper is then idled so
        // its first fragment is in place.
        DoorActivity activity = Robolectric.buildActivity(DoorActivity.class, door).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static Fragment content(DoorActivity activity) {
        // Idling first commits pending fragment transactions, so findFragmentById returns the
        // current content and not the previous one.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Opens the side menu and taps its child-th entry. */
    public static void menu(DoorActivity activity, int child) {
        activity.findViewById(R.id.title_left_image).performClick();
        // The title's left image toggles the side menu, and the assert fails at once if it did not
        // open.
        assertTrue(activity.getResideMenuState());
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.mainmenu_leftmenu);
        // All entries sit in group 0, and the child index is mapped to a flat position because
        // performItemClick on an ExpandableListView takes the flat position.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
        // A fresh child view from the adapter serves as the clicked row, so the tap does not
        // depend on the list having laid that row out.
        View row = list.getExpandableListAdapter().getChildView(0, child, false, null, list);
        list.performItemClick(row, flat, child);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        // Sessions opened through LoginModule are closed before the SDK state is reset.
        LoginModule.instance().logOutAll();
        // the simulated devices back as shipped (a talk or subscription left on a station would carry over)
        INetSDK.Cleanup();
        releaseTapGuard();
    }

    /**
     * The tap guard keeps its last tap in a static, which outlives the test while the next test's clock starts
     * again: a tap an hour later leaves the next test's taps on a clock that went back, which the guard lets through.
     */
    public static void releaseTapGuard() {
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // The result is ignored; only the tap time the call records matters.
        UIUtility.isFastDoubleClick();
    }

    /** The simulated door station, stored as the door device editor stores a P2P station. */
    public static DoorDevice addStation(String name) {
        DoorDevice door = new DoorDevice();
        // The IP field carries the station's serial, the same one the call tests ring through
        // ringAndDeliver.
        door.setType(1);
        door.setDeviceName(name);
        door.setIp("SIMVTO0000001");
        door.setPort("37777");
        door.setDeviceType(4);
        door.setUserName("admin");
        door.setPassWord("admin123");
        // The uid is derived from the name, for example Gate-uid, and the call tests pass it when
        // subscribing to pushes.
        door.setUid(name + "-uid");
        door.setSubscribe(1);
        DeviceManager.instance().addDevice(door);
        // The id is copied from the devices sequence, so the returned object can be used for login
        // lookups.
        door.setId(DBHelper.instance().getSequence("devices"));
        return door;
    }

    /** Runs the UI thread until the condition holds (SDK answers come on the stand-in's thread). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // At most 500 passes 10 ms apart (about 5 s), running main-looper tasks each time; the
        // final assert checks once more, so a timeout fails the test.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Test
    public void thePreviewPlaysTheStationTalksUnlocksSnapsRecordsAndSwitchesStream() throws Exception {
        // Snapshots and recordings are written under the SD card path, which needs external
        // storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        addStation("Gate");
        DoorActivity door = openDoor();
        final View view = content(door).getView();
        ListView devices = (ListView) view.findViewById(R.id.door_device_list);
        // Only the station added above is listed.
        assertEquals(1, devices.getAdapter().getCount());
        View row = devices.getAdapter().getView(0, null, devices);
        assertEquals("Gate", ((TextView) row.findViewById(R.id.device_name)).getText().toString());

        // Tapping the row starts the preview, and window 0 reports played once the stream is up.
        devices.performItemClick(row, 0, 0);
        final PlayWindow window = (PlayWindow) view.findViewById(R.id.playwindow);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return window.isStreamPlayed(0);
            }
        });

        // talk with the station
        view.findViewById(R.id.door_talk).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return view.findViewById(R.id.door_talk).isSelected();
            }
        });

        // unlock during the talk: the station ends the call once the door is open
        view.findViewById(R.id.door_unlock).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !view.findViewById(R.id.door_talk).isSelected();
            }
        });
        // unlock again: the result is shown (after the station's hang-up messages)
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        ShadowToast.reset();
        view.findViewById(R.id.door_unlock).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return door.getString(R.string.open_door_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });

        view.findViewById(R.id.door_snapshot).performClick();
        // The snapshot toast is checked right after the click with no waiting.
        assertEquals(door.getString(R.string.door_snapshot_saved), ShadowToast.getTextOfLatestToast());
        File snapshots = new File(SDCardUtil.getSDCardPath() + "/snapshot/door/");
        // Any .jpg in the door snapshot folder counts; the file name is not checked.
        assertTrue(snapshots.list(jpg()).length > 0);

        view.findViewById(R.id.door_record).performClick();
        // Records for a little over a second; the second click stops the recording and saves it
        // into a video folder beneath the snapshot folder.
        Thread.sleep(1100);
        view.findViewById(R.id.door_record).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(door.getString(R.string.door_record_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(snapshots, "video").list().length > 0);

        TextView stream = (TextView) view.findViewById(R.id.door_stream);
        // The preview starts on the extra stream, and one click switches it to main.
        assertEquals(door.getString(R.string.door_stream_extra), stream.getText().toString());
        stream.performClick();
        assertEquals(door.getString(R.string.door_stream_main), stream.getText().toString());
    }

    @Test
    public void aCallAnsweredWithTheModuleOpenGetsTheStationsHangUpAndTalkFailure() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        DoorDevice station = addStation("Gate");
        // The station's login handle subscribes this phone to its door pushes, so a ring turns
        // into a push for the phone.
        long handle = LoginModule.instance().getLoginHandle(station).handle;
        assertTrue(PushHelper.instance().startPushAlarmCfg(handle, PushHelper.instance().getRegisterID(app),
                app.getPackageName(), 500654080L, PushHelper.instance().getDoorPushMap(), station.getUid(), "Gate"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        home.findViewById(R.id.door_module_area).performClick();
        ActivityController<DoorActivity> door = Robolectric.buildActivity(DoorActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();

        // the ringing screen covers the door module; answered, the call comes back to it
        DoorCallActivity call = Robolectric.buildActivity(DoorCallActivity.class,
                DoorCallActivityTest.ringAndDeliver("SIMVTO0000001")).setup().get();
        // Pausing and stopping the door activity reproduces the ringing screen covering it, so the
        // answer has to bring it back with a new intent.
        door.pause().stop();
        call.findViewById(R.id.answer).performClick();
        // The answer goes through MainActivity, whose next started intent is handed to the
        // existing door activity with newIntent before it is restarted and resumed.
        home = Robolectric.buildActivity(MainActivity.class, shadowOf(call).getNextStartedActivity()).setup().get();
        door.newIntent(shadowOf(home).getNextStartedActivity()).restart().resume();
        final View view = content(door.get()).getView();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return view.findViewById(R.id.door_talk).isSelected();
            }
        });

        // the door opened: the station ends the call, and the view ends the talk
        view.findViewById(R.id.door_unlock).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !view.findViewById(R.id.door_talk).isSelected();
            }
        });

        // another talk holds the station now: the view's talk fails, as the station reports
        assertTrue(INetSDK.StartTalkEx(LoginModule.instance().getLoginHandle(station).handle, -1, true, null) != 0);
        view.findViewById(R.id.door_talk).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // showedToast looks through every toast shown so far, not only the latest one.
                return ShadowToast.showedToast(app.getString(R.string.preview_talk_failed));
            }
        });
    }

    /**
     * Filter for the snapshot check, matching names that end in .jpg.
     */
    private static FilenameFilter jpg() {
        return new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".jpg");
            }
        };
    }

    @Test
    public void theSideMenuOpensPreviewLocalFilesAndMessages() {
        DoorActivity door = openDoor();
        // The module opens on the preview, with the preview title.
        assertTrue(content(door) instanceof DoorPreviewFragment);
        TextView title = (TextView) door.findViewById(R.id.title_center);
        assertEquals(door.getString(R.string.fun_preview), title.getText().toString());

        ExpandableListView list = (ExpandableListView) door.findViewById(R.id.mainmenu_leftmenu);
        // Group 0 has three entries, so menu indices 0 to 2 are valid below.
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));

        menu(door, 1);
        // The fragment's string is the assert message, so a failure shows what was displayed
        // instead.
        assertTrue(String.valueOf(content(door)), content(door) instanceof DoorLocalFileTabFragment);
        // Choosing an entry also closes the side menu.
        assertTrue(!door.getResideMenuState());
        menu(door, 2);
        assertTrue(content(door) instanceof DoorMessageFragment);
        // The title follows the chosen entry.
        assertEquals(door.getString(R.string.fun_event_list), title.getText().toString());
        menu(door, 0);
        // Returning to entry 0 shows the preview again.
        assertTrue(content(door) instanceof DoorPreviewFragment);
    }
}
