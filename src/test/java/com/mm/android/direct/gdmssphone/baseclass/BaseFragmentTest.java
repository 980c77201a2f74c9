/*
 * Checks that a fragment built on BaseFragment reaches its host activity: an event sent by the
 * fragment arrives at a host that implements IEventHandler, and the back key goes to whichever
 * listener a fragment set last. Each test sets up a Host activity and attaches a headless Child to
 * it.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /**
     * Keeps the last event it receives so the test can read it; both fields start at -1, so a
     * value of 7 or 2 can only come from a delivered event.
     */
    public static class Host extends BaseFragmentActivity implements IEventHandler {
        int requestCode = -1;
        int mode = -1;

        @Override
        public void handlerFragmentEvent(int requestCode, Bundle data, int errCode) {
            this.requestCode = requestCode;
            // The third argument, errCode, is kept under the name mode.
            this.mode = errCode;
        }
    }

    public static class Child extends BaseFragment {
        @Override
        public void handleMessage(Message msg) {
        }
    }

    /**
     * setup() runs the activity through create, start and resume, and commitNow attaches the
     * fragment at once, so the fragment already has its host when the test calls it.
     */
    private Child attach(ActivityController<? extends androidx.fragment.app.FragmentActivity> controller) {
        Child child = new Child();
        controller.setup().get().getSupportFragmentManager().beginTransaction().add(child, "child").commitNow();
        return child;
    }

    @Test
    public void fragmentEventsReachAHostThatHandlesThem() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
        Child child = attach(controller);
        child.sendToActivity(7, new Bundle(), 2);
        assertEquals(7, controller.get().requestCode);
        assertEquals(2, controller.get().mode);
    }

    @Test
    public void backKeyGoesToTheLastRegisteredListener() {
        Child child = attach(Robolectric.buildActivity(Host.class));
        child.setOnBackKeyLister(null);
        assertFalse(BaseFragment.onBackKeyDown());
        child.setOnBackKeyLister(() -> true);
        assertTrue(BaseFragment.onBackKeyDown());
        // The back-key query is static, so the listener would outlive this test; setting it back
        // to null keeps it out of later tests.
        child.setOnBackKeyLister(null);
    }
}
