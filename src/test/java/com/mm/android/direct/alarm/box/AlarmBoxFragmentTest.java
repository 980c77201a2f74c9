/*
 * Checks the panel fragment's arming controls, and checks part loading when the panel is switched
 * while a load is running. Both tests reuse AlarmActivityTest's helpers against the simulated
 * devices. chooseMode taps the state picture to open the mode dialog and picks an option. shows
 * then waits until the state text matches and the picture's tag is 0. The second test routes
 * AsyncTasks through its own executor, which holds the background part query so that a second
 * panel can be picked before the first load completes.
 */
package com.mm.android.direct.alarm.box;

import static com.mm.android.direct.alarm.AlarmActivityTest.startFromHome;
import static com.mm.android.direct.alarm.AlarmActivityTest.storeBox;
import static com.mm.android.direct.alarm.AlarmActivityTest.text;
import static com.mm.android.direct.alarm.AlarmActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.gdmssphone.R;
import com.mm.buss.SimDevices;
import com.mm.db.AlarmPartManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class AlarmBoxFragmentTest {

    @Before
    public void boot() {
        SimDevices.boot();
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    /** Taps the panel's state picture, then an option of the mode dialog it opens. */
    static void chooseMode(AlarmActivity activity, int option) {
        activity.findViewById(R.id.state_img).performClick();
        // Idling lets the dialog's fragment transaction commit before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlarmBoxFragment fragment = (AlarmBoxFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content);
        // The dialog is a child fragment of the panel fragment, found under the tag "1".
        BoxModeChangeFragment dialog = (BoxModeChangeFragment) fragment.getChildFragmentManager()
                .findFragmentByTag("1");
        dialog.getView().findViewById(option).performClick();
    }

    /** Waits for the state the panel reports after a change. */
    static void shows(final AlarmActivity activity, int state) throws Exception {
        final String expected = activity.getString(state);
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until both the expected text and a picture tag equal to 0 are present.
                return expected.equals(text(activity.findViewById(R.id.content), R.id.state_text))
                        && activity.findViewById(R.id.state_img).getTag().equals(0);
            }
        });
    }

    @Test
    public void thePanelIsArmedAtHomeAndAwayThenDisarmedAndCustomAsksForItsZones() throws Exception {
        storeBox("admin123");
        AlarmActivity activity = startFromHome();
        shows(activity, R.string.alarmbox_state_disarm);

        // Option 1 leads to the at-home state and option 2 to the away state.
        chooseMode(activity, R.id.box_state_1);
        shows(activity, R.string.alarmbox_state_indoor);
        chooseMode(activity, R.id.box_state_2);
        shows(activity, R.string.alarmbox_state_outdoor);
        // the away option now disarms
        chooseMode(activity, R.id.box_state_2);
        shows(activity, R.string.alarmbox_state_disarm);

        // custom without saved zones opens the zone setup on the custom scene
        chooseMode(activity, R.id.box_state_3);
        Intent setting = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoxModeSettingActivity.class.getName(), setting.getComponent().getClassName());
        // The intent carries the CUSTOM scene under the "mode" extra.
        assertEquals(AlarmBoxHelper.AlarmBoxMode.CUSTOM, setting.getSerializableExtra("mode"));
    }

    @Test
    public void aPanelPickedWhileTheFirstOnesPartsLoadKeepsItsStoredParts() throws Exception {
        storeBox("admin123");
        // A second panel is stored so that the title's panel list offers a second row.
        SimDevices.storeGaragePanel();
        // the first panel's part query (the task started off the UI thread) waits until the second panel is picked
        final List<Runnable> held = new ArrayList<Runnable>();
        // Tasks submitted from the main thread start at once on their own threads. Tasks submitted
        // from any other thread are queued in held and run only when the test runs them.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable task) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    new Thread(task).start();
                    return;
                }
                synchronized (held) {
                    held.add(task);
                }
            }
        });
        AlarmActivity activity = startFromHome();
        // Waits until the part query has been queued, which means the first panel's load is in
        // flight.
        until(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (held) {
                    return !held.isEmpty();
                }
            }
        });
        // Tapping the title opens the panel-list popup, and the second row is then picked.
        activity.findViewById(R.id.title_center).performClick();
        ShadowLooper.idleMainLooper();
        ListView boxes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.alarm_devicelist);
        shadowOf(boxes).performItemClick(1);
        ShadowLooper.idleMainLooper();
        // Only now is the held query run, on the test thread, while the second panel is selected.
        synchronized (held) {
            held.get(0).run();
        }
        ShadowLooper.idleMainLooper();
        // The second panel's stored part must survive the late result of the first panel's query.
        assertNotNull(AlarmPartManager.instance().getAlarmPartByPartSn("SIMSIREN0001"));
    }
}
