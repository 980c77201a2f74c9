/*
 * Tests the door screen's message list, opened as side menu entry 2, feeding pushes through the
 * app's C2DM receive broadcast. Each push payload uses "::" fields for the station name, its uid,
 * event type and time, followed by JSON details after "||". The first test checks newest-first
 * order, row texts, read-on-tap, delete after a long press, clear-all and a push arriving while
 * the list is shown. The second checks that a push arriving while the delete dialog is open does
 * not change which message gets deleted.
 */
package com.mm.android.direct.door.eventmassage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.c2dm.C2DMReceiver;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.door.DoorActivityTest;
import com.mm.android.direct.gdmssphone.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DoorMessageFragmentTest {

    /**
     * The broadcast is limited to the app's package so its own receiver takes it, and idling the
     * main looper delivers it before the method returns.
     */
    private static void push(String payload) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(C2DMReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(C2DMReceiver.EXTRA_MESSAGE, payload));
        ShadowLooper.idleMainLooper();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the positive button of the latest dialog, then idles so the list refreshes before any
     * assertion.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        DoorActivityTest.releaseTapGuard();
    }

    @Test
    public void listedNewestFirstReadDeleteOneClearAllAndANewPushShowsUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The message store outlives a single test, so it is emptied before pushes are counted.
        DoorMessageManager.instance().clearAllMessage(app);
        // The pushes carry this stored station's uid, so they match a known device.
        String uid = DoorActivityTest.addStation("Gate").getUid();
        push("Gate::" + uid + "::0::ProfileAlarmTransmit::2026-12-17 09:00:00::||{\"EventDetail\":{\"SenseMethod\":\"Smoke\"}}");
        push("Gate::" + uid + "::0::CallNoAnswered::2026-12-17 09:30:00::||{\"EventDetail\":{\"CallID\":\"5\"}}");
        push("Gate::" + uid + "::0::ProfileAlarmTransmit::2026-12-17 10:00:00::||{\"EventDetail\":{\"SenseMethod\":\"DoorMagnetism\"}}");

        DoorActivity door = DoorActivityTest.openDoor();
        // Side menu entry 2 shows the message list.
        DoorActivityTest.menu(door, 2);
        ListView list = (ListView) DoorActivityTest.content(door).getView().findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("2026-12-17 10:00:00", text(newest, R.id.time));
        // An alarm row shows the SenseMethod from the push details, while the call row below shows
        // the app's door call string.
        assertEquals("DoorMagnetism", text(newest, R.id.event_type));
        assertEquals("Gate", text(newest, R.id.device_name));
        assertEquals(door.getString(R.string.push_door_call), text(list.getAdapter().getView(1, null, list), R.id.event_type));

        // a tap reads an alarm
        assertFalse(DoorMessageManager.instance().getMassages(app).get(0).mIsRead);
        list.performItemClick(newest, 0, 0);
        assertTrue(DoorMessageManager.instance().getMassages(app).get(0).mIsRead);

        // a long press deletes one after asking
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 0);
        confirm();
        assertEquals(2, list.getAdapter().getCount());
        // With the call gone, the 09:00 alarm moves up to row 1.
        assertEquals("2026-12-17 09:00:00", text(list.getAdapter().getView(1, null, list), R.id.time));

        // the title's button clears all after asking
        door.findViewById(R.id.title_right_image).performClick();
        confirm();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(DoorMessageManager.instance().getMassages(app).isEmpty());

        // a push arriving while the list is shown appears in it
        push("Gate::" + uid + "::0::ProfileAlarmTransmit::2026-12-17 11:00:00::||{\"EventDetail\":{\"SenseMethod\":\"Smoke\"}}");
        // A count of 1 shows the shown list picks up a new push without reopening.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aPushWhileTheDeleteDialogIsOpenDeletesTheMessageThatWasPressed() {
        Application app = RuntimeEnvironment.getApplication();
        DoorMessageManager.instance().clearAllMessage(app);
        String uid = DoorActivityTest.addStation("Gate").getUid();
        push("Gate::" + uid + "::0::ProfileAlarmTransmit::2026-12-17 09:00:00::||{\"EventDetail\":{\"SenseMethod\":\"Smoke\"}}");
        DoorActivity door = DoorActivityTest.openDoor();
        DoorActivityTest.menu(door, 2);
        ListView list = (ListView) DoorActivityTest.content(door).getView().findViewById(R.id.list);

        // Long-presses the only row, the 09:00 alarm, which leaves the confirm dialog open.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        // The new 10:00 push goes to position 0 and pushes the pressed message down to position 1.
        push("Gate::" + uid + "::0::ProfileAlarmTransmit::2026-12-17 10:00:00::||{\"EventDetail\":{\"SenseMethod\":\"Smoke\"}}");
        confirm();
        // The 10:00 message remains, so the confirm deleted the message that was pressed, not
        // whatever sat at position 0 on confirming.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("2026-12-17 10:00:00", text(list.getAdapter().getView(0, null, list), R.id.time));
    }
}
