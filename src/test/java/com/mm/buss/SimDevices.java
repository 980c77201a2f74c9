package com.mm.buss;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.company.NetSDK.INetSDK;
import com.mm.buss.login.LoginModule;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPart;
import com.mm.db.AlarmPartManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The app's start for the business-layer tests, the simulated devices, and waiting for UI-thread answers. */
public final class SimDevices {
    private SimDevices() {
    }

    /** As MyApplication starts: the database and the login layer. */
    public static void boot() {
        Application app = RuntimeEnvironment.getApplication();
        DBHelper.instance().init(app);
        DBHelper.instance().open();
        DBHelper.instance().initDataBase(app, DBHelper.DB_TYPE.PHONE);
        DBHelper.instance().close();
        LoginModule.instance().init(app);
    }

    /**
     * Ends the sessions and gives the simulated devices back their settings, once the work the screens started in the
     * background is done: a login it made later would hold a session under a database id the next test hands out again.
     */
    public static void shutDown() {
        try {
            for (int i = 0; i < 1000 && appWorkRunning(); i++) {
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        LoginModule.instance().logOutAll();
        INetSDK.Cleanup();
        DBHelper.instance().close();
    }

    private static boolean appWorkRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.mm.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The recorder at nvr.sim.invalid (4 channels, 2 alarm outputs), reached by address. */
    public static Device recorder(int id, String password) {
        Device d = new Device();
        d.setId(id);
        d.setDeviceName("Recorder " + id);
        d.setIp("nvr.sim.invalid");
        d.setPort("37777");
        d.setDeviceType(3);
        d.setUserName("admin");
        d.setPassWord(password);
        return d;
    }

    /** A second alarm panel, "Garage" (SIMBOX0000002), stored with its part "Siren" on channel 0. */
    public static void storeGaragePanel() {
        AlarmBoxDevice garage = new AlarmBoxDevice();
        garage.setType(2);
        garage.setDeviceName("Garage");
        garage.setIp("SIMBOX0000002");
        garage.setPort("0");
        DeviceManager.instance().addDevice(garage);
        AlarmPart siren = new AlarmPart();
        siren.setName("Siren");
        siren.setSnName("SIMSIREN0001");
        siren.setAlarmboxsn("SIMBOX0000002");
        ArrayList<AlarmPart> parts = new ArrayList<AlarmPart>();
        parts.add(siren);
        AlarmPartManager.instance().insertAlarmPartList(parts);
    }

    /** Runs the UI thread until the callbacks have put n answers in got. */
    public static void await(List<?> got, int n) throws InterruptedException {
        for (int i = 0; i < 1000 && got.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("answers: " + got, got.size() >= n);
    }
}
