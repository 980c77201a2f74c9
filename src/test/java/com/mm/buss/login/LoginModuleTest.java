/*
 * Tests how LoginModule and BaseTask handle logins to devices reached by address, by P2P serial or
 * through an account. SessionTask runs as an app job does: the tests expect BaseTask to log in for
 * mLoginDevice, pass the handle to doTask and deliver the result to onPostExecute on the UI
 * thread, so run waits for the task and then idles the main looper. A second test checks that a
 * held session is reused until logOut, and a third imports account devices and pre-links stored
 * P2P devices.
 */
package com.mm.buss.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.buss.base.BaseTask;
import com.mm.buss.prelogin.PreLoginModule;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginModuleTest {
    // What the SDK sets for a device nobody answers at and for a wrong password
    private static final int ERR_CONNECT = 0x80000002;
    private static final int ERR_PASSWORD = 0x80000064;

    private Application app;

    /** A device job as the app runs one: it sees the counted session, its result comes back on the UI thread. */
    private static class SessionTask extends BaseTask {
        /**
         * -1 means doTask never ran; the wrong-password case checks that it stays -1.
         */
        int users = -1;
        /**
         * Null until onPostExecute has run on the main looper.
         */
        Integer posted;

        SessionTask(Device device) {
            mLoginDevice = device;
        }

        @Override
        protected Integer doTask(LoginHandle loginHandle, String... params) {
            // Counts the sessions on the device while the task still holds one; a count of 1 here
            // and 0 afterwards shows the task releases its session.
            users = LoginManager.instance().getUserCount(loginHandle.deviceId);
            // The device's channel count becomes the posted result; when the login fails, the test
            // expects the error code to be posted instead.
            return loginHandle.channelNumber;
        }

        @Override
        protected void onPostExecute(Integer result) {
            posted = result;
        }
    }

    @Before
    public void boot() {
        // The same start-up as SimDevices.boot; shutDown here only logs out and closes the
        // database.
        app = RuntimeEnvironment.getApplication();
        DBHelper.instance().init(app);
        DBHelper.instance().open();
        DBHelper.instance().initDataBase(app, DBHelper.DB_TYPE.PHONE);
        DBHelper.instance().close();
        LoginModule.instance().init(app);
    }

    @After
    public void shutDown() {
        LoginModule.instance().logOutAll();
        DBHelper.instance().close();
    }

    /**
     * Device type 3 is used for address logins and 0 for serial (P2P) logins in these tests.
     */
    private static Device device(int id, int deviceType, String address, String password) {
        Device d = new Device();
        d.setId(id);
        d.setDeviceType(deviceType);
        d.setIp(address);
        d.setPort("37777");
        d.setUserName("admin");
        d.setPassWord(password);
        return d;
    }

    private static SessionTask run(Device device) throws Exception {
        SessionTask task = new SessionTask(device);
        task.execute();
        // get waits up to ten seconds for doTask; onPostExecute is only queued on the main looper,
        // so idle() runs it before posted is read.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    @Test
    public void tasksLogInOverIpOrP2pAndReleaseTheSessionOrReturnTheLoginError() throws Exception {
        // The upper-case address still reaches the recorder, which has 4 channels.
        SessionTask recorder = run(device(1, 3, "NVR.SIM.INVALID", "admin123"));
        assertEquals(Integer.valueOf(4), recorder.posted);
        assertEquals(1, recorder.users);
        // Device id "1" has no users left once the task has finished.
        assertEquals(0, LoginManager.instance().getUserCount("1"));

        // A serial as the address goes over P2P; the login stores a mapped local port under that
        // serial in the "mapport" preferences, which is checked next.
        SessionTask door = run(device(2, 0, "SIMVTO0000001", "admin123"));
        assertEquals(Integer.valueOf(1), door.posted);
        assertTrue(app.getSharedPreferences("mapport", 0).getInt("SIMVTO0000001", -1) > 0);

        // A wrong password posts the error code, and doTask is never called, so users stays -1.
        SessionTask wrongPassword = run(device(3, 0, "SIMBOX0000001", "nope"));
        assertEquals(Integer.valueOf(ERR_PASSWORD), wrongPassword.posted);
        assertEquals(-1, wrongPassword.users);
        // An address where no device answers posts the connect error.
        assertEquals(Integer.valueOf(ERR_CONNECT), run(device(4, 3, "nobody.sim.invalid", "admin123")).posted);
    }

    @Test
    public void aHeldSessionIsKeptUntilLogOutThenMadeAgainWithTheCurrentValues() {
        final List<String> told = new ArrayList<String>();
        ILoginStateChangeListener listener = new ILoginStateChangeListener() {
            public void onDisconnect(String ip, int port, String deviceId) {
            }

            public void onBeforeLogout(String deviceId) {
                told.add(deviceId);
            }
        };
        LoginModule.instance().attachLoginStateChangeListener(listener);
        Device recorder = device(5, 3, "nvr.sim.invalid", "admin123");
        // The first call logs in and keeps the session.
        long first = LoginModule.instance().getLoginHandle(recorder).handle;
        recorder.setPassWord("changed");
        // The changed password is ignored while the session is held, so the same handle comes
        // back.
        assertEquals(first, LoginModule.instance().getLoginHandle(recorder).handle);

        LoginModule.instance().logOut(5);
        // After logOut a new login is made with the current, wrong password, and it fails.
        assertEquals(ERR_PASSWORD, LoginModule.instance().getLoginHandle(recorder).errorCode);
        recorder.setPassWord("admin123");
        long second = LoginModule.instance().getLoginHandle(recorder).handle;
        // Logging in again with the right password gives a new handle.
        assertNotEquals(first, second);

        LoginModule.instance().logOutAll();
        LoginModule.instance().detachLoginStateChangeListener(listener);
        LoginModule.instance().logOut(5);
        // The two entries come from logOut(5) and from logOutAll; the logOut made after detaching
        // adds none.
        assertEquals("[5, 5]", told.toString());
        // The next call opens a fresh session.
        assertNotEquals(second, LoginModule.instance().getLoginHandle(recorder).handle);
    }

    @Test
    public void accountDevicesAreImportedAndStoredP2pDevicesPreLinked() {
        List<Device> devices = new ArrayList<Device>();
        // A wrong password gives 2, the other account with type 4 gives 1, and only the successful
        // call returns 0; devices ends up with one device, so the failed calls added none.
        assertEquals(2, LoginModule.instance().getDeviceListByAccount("sim@example.invalid", "bad", 1, devices));
        assertEquals(1, LoginModule.instance().getDeviceListByAccount("simuser", "sim123", 4, devices));
        assertEquals(0, LoginModule.instance().getDeviceListByAccount("sim@example.invalid", "sim123", 1, devices));
        assertEquals(1, devices.size());
        assertTrue(DeviceManager.instance().insertCloudDevice(devices.get(0), "Channel", "Alarm out"));
        Device stored = DeviceManager.instance().getAllDevice(0).get(0);
        assertEquals("Sim recorder", stored.getDeviceName());
        // The stored account device logs in and reports 4 channels.
        assertEquals(4, LoginModule.instance().getLoginHandle(stored).channelNumber);

        // A stored device with type 0 and the panel's serial is what setPreLoginDevice picks up
        // for pre-linking.
        DeviceManager.instance().addDevice(device(0, 0, "SIMBOX0000001", "admin123"));
        PreLoginModule.instance().setPreLoginDevice();
        INameSolution.instance().startPreLoginService(5);
        INameSolution.instance().stopPreLoginService();
        // The mapped port is expected in "mapport" even though the service is stopped right after
        // it starts.
        assertTrue(app.getSharedPreferences("mapport", 0).getInt("SIMBOX0000001", -1) > 0);
    }
}
