/*
 * Checks the alarm-output screen against the simulated recorder: switching an output on and
 * renaming one. The test queries the output states through AlarmOutModule, stores them as
 * AlarmChannel rows and builds the screen's intent itself. It then lays out the list so its row
 * views exist, clicks the second row's switch and reads the states back from the device. The
 * rename goes through DialogActivity, whose result is delivered with receiveResult, and is checked
 * in the redrawn list and in the stored channels.
 */
package com.mm.android.direct.remoteconfig.alarmout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.buss.SimDevices;
import com.mm.buss.alarmout.AlarmOutModule;
import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The alarm-output screen, which nothing in the app starts, opened with the intent the device list's code builds. */
@RunWith(RobolectricTestRunner.class)
public class AlarmOutActivityTest {
    /**
     * Each onQueryStates answer is appended here; states() clears it first, so index 0 is always
     * the latest answer.
     */
    private final List<ALARM_CONTROL[]> got = new ArrayList<ALARM_CONTROL[]>();
    private Device nvr;

    /**
     * onQueryStates is the only method this test uses, and it fails the test on a nonzero result.
     */
    private final AlarmOutModule.AlarmOutCallBack list = new AlarmOutModule.AlarmOutCallBack() {
        public void onQueryStates(int result, ALARM_CONTROL[] states) {
            assertEquals(0, result);
            got.add(states);
        }

        public void onIOContril(int result, ALARM_CONTROL[] states) {
        }

        public void onSetAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] modes) {
        }

        public void onQueryAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] modes) {
        }
    };

    @Before
    public void boot() {
        SimDevices.boot();
        assertTrue(DeviceManager.instance().addDevice(SimDevices.recorder(0, "admin123")));
        nvr = DeviceManager.instance().getDeviceByID(DBHelper.instance().getSequence("devices"));
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    /**
     * Re-registers the callback before each query so answers land in got, then waits for exactly
     * one.
     */
    private ALARM_CONTROL[] states() throws InterruptedException {
        got.clear();
        AlarmOutModule.instance().setCallback(list);
        AlarmOutModule.instance().queryStates(nvr);
        SimDevices.await(got, 1);
        return got.get(0);
    }

    @Test
    public void switchingAnOutputOnReachesTheDevice() throws InterruptedException {
        // as DeviceManagerFragment.onQueryStates stores the outputs and opens the screen
        List<AlarmChannel> outputs = new ArrayList<AlarmChannel>();
        for (ALARM_CONTROL state : states()) {
            AlarmChannel channel = new AlarmChannel();
            channel.setNum(state.index);
            channel.setState(state.state);
            outputs.add(channel);
        }
        // The simulated recorder reports two outputs.
        assertEquals(2, outputs.size());
        AlarmChannelManager.instance().updateAlarmChannlsByDev(nvr.getId(), outputs, "Alarm output");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmOutActivity.class);
        intent.putExtra("deviceId", nvr.getId());
        // The cast selects the Serializable overload; the screen gets the stored channels, so its
        // rows show what updateAlarmChannlsByDev wrote.
        intent.putExtra("alarmout_channel", (Serializable) AlarmChannelManager.instance().getAlarmChannelsByDev(nvr.getId()));
        intent.putExtra("alarmstate", "alarmstate");
        AlarmOutActivity screen = Robolectric.buildActivity(AlarmOutActivity.class, intent).setup().get();

        ListView rows = screen.getListView();
        // A ListView creates row views only during layout, so getChildAt returns nothing until the
        // list is measured and laid out at 480x800.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        View second = rows.getChildAt(1).findViewById(R.id.device_push_icon);
        // The switch icon's tag holds its shown state; the second output starts off.
        assertEquals("off", second.getTag());
        second.performClick();
        // A fixed 200 idle rounds, 10 ms apart (about 2 s), give the switch's device call time to
        // finish before the states are read back.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ALARM_CONTROL[] after = states();
        // Only the second output changed: the first still 0, the second now 1.
        assertEquals(0, after[0].state);
        assertEquals(1, after[1].state);

        // the first output renamed: the list shows the new name, and it stays stored
        rows.getChildAt(0).findViewById(R.id.device_alarm_name).performClick();
        // Tapping the name starts DialogActivity, which is built here from the started intent.
        Intent toName = shadowOf(screen).getNextStartedActivity();
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, toName).setup().get();
        ((EditText) dialog.findViewById(R.id.widgets_dialog_input)).setText("Gate siren");
        dialog.findViewById(R.id.widgets_dialog_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The result is delivered with no data intent; the assertions below still expect the new
        // name.
        shadowOf(screen).receiveResult(toName, Activity.RESULT_OK, null);
        // Laid out again so the rows are rebound with the changed name.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals("Gate siren", ((TextView) rows.getChildAt(0).findViewById(R.id.device_alarm_name)).getText().toString());
        // The rename is also kept in the stored channel rows, first output first.
        assertEquals("Gate siren", AlarmChannelManager.instance().getAlarmChannelsByDev(nvr.getId()).get(0).getName());
    }
}
