package com.mm.android.direct.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.company.NetSDK.DeviceWorld;
import com.mm.android.direct.c2dm.C2DMReceiver;
import com.mm.android.direct.door.eventmassage.DoorMessageBean;
import com.mm.android.direct.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.push.PushHelper;
import com.company.NetSDK.INetSDK;
import com.mm.buss.login.LoginModule;
import com.mm.db.DoorDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DoorCallActivityTest {

    @After
    public void tearDown() {
        LoginModule.instance().logOutAll();
        // the simulated devices back as shipped (a talk or subscription left on a station would carry over)
        INetSDK.Cleanup();
    }

    /** A visitor rings and nobody answers at the station: the push service hands its payloads to the phone. */
    static Intent ringAndDeliver(String serial) {
        Application app = RuntimeEnvironment.getApplication();
        List<String> pushes = DeviceWorld.ring(serial);
        assertEquals(1, pushes.size());
        Intent push = new Intent(C2DMReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(C2DMReceiver.EXTRA_MESSAGE, pushes.get(0));
        app.sendBroadcast(push);
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aCallRingsAnswerOpensTheCallPreviewHangUpClosesAndTheCallIsListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DoorMessageManager.instance().clearAllMessage(app);
        DoorDevice station = DoorActivityTest.addStation("Gate");
        // the station holds the phone's subscription, as the door device editor makes it
        long handle = LoginModule.instance().getLoginHandle(station).handle;
        assertTrue(PushHelper.instance().startPushAlarmCfg(handle, PushHelper.instance().getRegisterID(app),
                app.getPackageName(), 500654080L, PushHelper.instance().getDoorPushMap(), station.getUid(), "Gate"));

        Intent ringing = ringAndDeliver("SIMVTO0000001");
        assertEquals(DoorCallActivity.class.getName(), ringing.getComponent().getClassName());
        DoorCallActivity call = Robolectric.buildActivity(DoorCallActivity.class, ringing).setup().get();
        assertEquals("Gate", ((TextView) call.findViewById(R.id.device_name)).getText().toString());

        // answer: the home screen routes the call to the door preview, which talks with the station at once
        call.findViewById(R.id.answer).performClick();
        assertTrue(call.isFinishing());
        Intent answered = shadowOf(call).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), answered.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, answered).setup().get();
        Intent doorIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(DoorActivity.class.getName(), doorIntent.getComponent().getClassName());
        DoorActivity door = Robolectric.buildActivity(DoorActivity.class, doorIntent).setup().get();
        final View preview = DoorActivityTest.content(door).getView();
        DoorActivityTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return preview.findViewById(R.id.door_talk).isSelected();
            }
        });

        // a second call: hang up closes the ringing screen
        DoorCallActivity second = Robolectric.buildActivity(DoorCallActivity.class, ringAndDeliver("SIMVTO0000001"))
                .setup().get();
        second.findViewById(R.id.hang_up).performClick();
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());

        // both calls went unanswered at the station: they are in the door messages, newest first
        List<DoorMessageBean> messages = DoorMessageManager.instance().getMassages(app);
        assertEquals(2, messages.size());
        assertEquals(DoorMessageBean.EVENT_CALL, messages.get(0).mEventType);
        assertNotEquals(messages.get(1).mCallID, messages.get(0).mCallID);
        assertEquals("Gate", messages.get(0).mDeviceName);
    }
}
