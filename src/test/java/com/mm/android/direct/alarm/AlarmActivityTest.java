/*
 * Exercises the alarm-panel module against simulated devices. SimDevices.boot runs before each
 * test and shutDown after it. storeBox puts a panel into the device store, and the module is
 * started as the home screen starts it. Answers arrive on other threads, so until pumps the main
 * looper and polls a condition before asserting. The tests cover showing a panel's state and parts
 * in grid and list modes, refreshing after a part is removed through the SDK, loading more parts
 * than one query page returns, and recovering from a wrong password by editing it on the panel's
 * detail screen.
 */
package com.mm.android.direct.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_LOWRATEWPAN_REMOVE;
import com.mm.android.direct.alarm.box.AlarmBoxFragment;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxDetailActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.buss.SimDevices;
import com.mm.buss.login.LoginModule;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPartManager;
import com.mm.db.DBHelper;
import com.mm.db.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

    @Before
    public void boot() {
        // Each test starts from a freshly booted simulator, and shutDown pairs with this call
        // after the test.
        SimDevices.boot();
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    /** The simulated panel as stored by the add-panel screen (P2P, port "0"). */
    public static AlarmBoxDevice storeBox(String password) {
        AlarmBoxDevice box = new AlarmBoxDevice();
        // Type 2 is also the type that box() reads back through getAllDevice(2).
        box.setType(2);
        box.setDeviceName("Panel");
        // The IP field holds the panel's serial and the port is "0", which is how the add-panel
        // screen stores a P2P panel.
        box.setIp("SIMBOX0000001");
        box.setPort("0");
        box.setUserName("admin");
        box.setPassWord(password);
        DeviceManager.instance().addDevice(box);
        // Reads the row back by the last id the "devices" sequence issued, so the caller gets the
        // stored object with its assigned id. This relies on no other device having been added in
        // between.
        return (AlarmBoxDevice) DeviceManager.instance().getDeviceByID(DBHelper.instance().getSequence("devices"));
    }

    /** The alarm module as the home screen's Alarm entry starts it. */
    public static AlarmActivity startFromHome() {
        return openFromHome().get();
    }

    public static ActivityController<AlarmActivity> openFromHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmActivity.class);
        // setup() runs create, start and resume. The controller is returned so that a test can
        // pause and resume the activity later.
        return Robolectric.buildActivity(AlarmActivity.class, intent).setup();
    }

    /** Runs the UI thread until the condition holds (answers come on the SDK's and the tasks' threads). */
    public static void until(Callable<Boolean> condition) throws Exception {
        // Polls up to 1000 times, 10 ms apart, which is about ten seconds plus looper work. The
        // main looper is idled each round so that posted results get delivered.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle and assertion make a timeout fail here while the condition is still false,
        // instead of letting the test go on.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.call());
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static int drawable(View image) {
        // The resource id the drawable was created from, as recorded by Robolectric, so icons can
        // be compared as R.drawable ids.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void thePanelShowsItsStateAndPartsAndRefreshes() throws Exception {
        storeBox("admin123");
        AlarmActivity activity = startFromHome();
        final View root = activity.findViewById(R.id.content);
        final String disarmed = activity.getString(R.string.alarmbox_state_disarm);
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the state text reads disarmed and the grid is shown.
                return disarmed.equals(text(root, R.id.state_text))
                        && root.findViewById(R.id.recyclerView_grid).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Panel", text(activity.findViewById(R.id.title), R.id.title_center));
        // three parts in the grid: the PIR online, the door contact low on power, the remote offline
        RecyclerView grid = (RecyclerView) root.findViewById(R.id.recyclerView_grid);
        assertEquals(3, grid.getAdapter().getItemCount());
        // getChildAt relies on the grid having laid out all three items as children in adapter
        // order.
        View pir = grid.getChildAt(0);
        View door = grid.getChildAt(1);
        View remote = grid.getChildAt(2);
        assertEquals(activity.getString(R.string.part_detail_red), text(pir, R.id.location_text));
        assertEquals(activity.getString(R.string.part_detail_magnetomer), text(door, R.id.location_text));
        assertEquals(activity.getString(R.string.part_detail_remotecontrol), text(remote, R.id.location_text));
        // The PIR row shows no tag image, while the other two show the low-power and offline
        // icons.
        assertTrue(pir.findViewById(R.id.state_tagimg).getVisibility() != View.VISIBLE);
        assertEquals(R.drawable.alarmlist_body_lowpower, drawable(door.findViewById(R.id.state_tagimg)));
        assertEquals(R.drawable.alarmlist_body_offline, drawable(remote.findViewById(R.id.state_tagimg)));
        assertTrue(pir.findViewById(R.id.state_img).isSelected());

        // the list view
        root.findViewById(R.id.list_mode).performClick();
        // List mode shows the list and hides the grid. The grid mode is then restored for the
        // checks below.
        assertEquals(View.VISIBLE, root.findViewById(R.id.recyclerView_list).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.recyclerView_grid).getVisibility());
        root.findViewById(R.id.gird_mode).performClick();

        // the remote control is taken off the panel; a pull to refresh shows the two parts left side by side
        NET_CTRL_LOWRATEWPAN_REMOVE remove = new NET_CTRL_LOWRATEWPAN_REMOVE();
        // Copies the 13 bytes of "SIMREMOTE0001" into the fixed-size serial field; the remaining
        // bytes stay zero.
        System.arraycopy("SIMREMOTE0001".getBytes(), 0, remove.szSerialNumber, 0, 13);
        // The removal goes straight to the simulated panel over the module's own login handle, so
        // only the refresh can bring the screen up to date.
        assertTrue(INetSDK.ControlDevice(LoginModule.instance().getLoginHandle(box()).handle, 420, remove, 5000));
        AlarmBoxFragment fragment = (AlarmBoxFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content);
        // Calls the pull-to-refresh handler directly instead of simulating the gesture.
        fragment.onRefresh();
        until(new Callable<Boolean>() {
            public Boolean call() {
                // mode2 is the side-by-side layout, so its becoming visible means the refreshed
                // panel shows two parts.
                return root.findViewById(R.id.mode2).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(activity.getString(R.string.part_detail_red), text(root, R.id.location_text1));
        assertEquals(activity.getString(R.string.part_detail_magnetomer), text(root, R.id.location_text2));
        assertEquals(R.drawable.alarmlist_body_lowpower, drawable(root.findViewById(R.id.state_tagimg2)));
        // The refresh also deletes the stored record of the part that is no longer on the panel.
        assertEquals(null, AlarmPartManager.instance().getAlarmPartByPartSn("SIMREMOTE0001"));
    }

    @Test
    public void aPanelWithMorePartsThanAPageShowsThemAll() throws Exception {
        // a second panel, with 22 parts (the part query reads 20 a page)
        System.setProperty("netsdk.devices", getClass().getResource("/alarm-panel-22-parts.json").getPath());
        try {
            INetSDK.Cleanup();
            AlarmBoxDevice box = storeBox("admin123");
            // The stored panel is pointed at the 22-part panel's serial and saved, so the module
            // reads that panel.
            box.setIp("SIMBOX0000022");
            DeviceManager.instance().updateDevice(box);
            AlarmActivity activity = startFromHome();
            final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView_grid);
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return grid.getVisibility() == View.VISIBLE;
                }
            });
            // All 22 parts appear both in the grid and in the stored parts, so the query kept
            // reading past the first page.
            assertEquals(22, grid.getAdapter().getItemCount());
            assertEquals(22, AlarmPartManager.instance().getAlarmPartByType("SIMBOX0000022").size());
        } finally {
            System.clearProperty("netsdk.devices");
        }
    }

    private static AlarmBoxDevice box() {
        // Reads the panel again on every call, so the result reflects any edit saved since
        // storeBox.
        return (AlarmBoxDevice) DeviceManager.instance().getAllDevice(2).get(0);
    }

    @Test
    public void aWrongPasswordLeadsToThePasswordChange() throws Exception {
        // A password other than the admin123 that the other tests log in with.
        storeBox("wrong");
        ActivityController<AlarmActivity> controller = openFromHome();
        final AlarmActivity activity = controller.get();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.username_error).getVisibility() == View.VISIBLE;
            }
        });
        // The change-password action must open the panel's detail screen. There the new password
        // is typed and saved through the title's right icon.
        activity.findViewById(R.id.change_pwd).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmBoxDetailActivity.class.getName(), edit.getComponent().getClassName());
        final AlarmBoxDetailActivity detail = Robolectric.buildActivity(AlarmBoxDetailActivity.class, edit).setup()
                .get();
        ((EditText) detail.findViewById(R.id.alarmbox_edit_password)).setText("admin123");
        detail.findViewById(R.id.title_right_image).performClick();
        // The detail screen finishes once the save is done.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        // The store now holds the new password.
        assertEquals("admin123", box().getPassWord());

        // back on the panel screen, the panel is read again with the new password
        controller.pause().resume();
        final String disarmed = activity.getString(R.string.alarmbox_state_disarm);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return disarmed.equals(text(activity.findViewById(R.id.content), R.id.state_text));
            }
        });
    }
}
