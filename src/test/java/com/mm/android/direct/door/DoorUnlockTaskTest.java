/*
 * Runs DoorUnlockTask against simulated stations and checks the single code it reports through its
 * callback. The code is 0 for a door station with the right password and nonzero for a wrong
 * password or for a device that is not a door station. Each unlock runs on the thread pool while
 * the test pumps the main looper until the callback has fired.
 */
package com.mm.android.direct.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.mm.buss.login.LoginModule;
import com.mm.db.DoorDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoorUnlockTaskTest {

    @After
    public void tearDown() {
        // Logs out after each test, so no login is reused between tests.
        LoginModule.instance().logOutAll();
    }

    /**
     * Builds a door station that is never stored: the serial goes in the ip field, with the same
     * type values on every call.
     */
    private static DoorDevice station(int id, String serial, String password) {
        DoorDevice door = new DoorDevice();
        door.setId(id);
        door.setType(1);
        door.setDeviceName("Gate");
        door.setIp(serial);
        door.setDeviceType(4);
        door.setUserName("admin");
        door.setPassWord(password);
        return door;
    }

    private static int unlock(DoorDevice door) throws InterruptedException {
        final List<Integer> result = new ArrayList<Integer>();
        // The callback only collects the code; the pumping loop below waits for it.
        new DoorUnlockTask(door, 0, new DoorUnlockTask.IUnlockTask() {
            @Override
            public void onUnlockResult(int errorCode) {
                result.add(errorCode);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The callback arrives through the main looper, so the loop idles it up to 1000 times with
        // 10 ms sleeps, about ten seconds in all.
        for (int i = 0; i < 1000 && result.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one code must arrive; a missing or repeated callback fails here.
        assertEquals(1, result.size());
        return result.get(0);
    }

    @Test
    public void opensTheStationAndReportsLoginAndDeviceErrors() throws Exception {
        assertEquals(0, unlock(station(901, "SIMVTO0000001", "admin123")));
        // a wrong password fails at the login, an alarm panel has no door
        assertNotEquals(0, unlock(station(902, "SIMVTO0000001", "wrong")));
        assertNotEquals(0, unlock(station(903, "SIMBOX0000001", "admin123")));
    }
}
