package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void theStartMakesTheDatabaseClearsTheRunFlagsAndLinksTheP2pDevicesAhead() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getInstance());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("devicechannel.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] { "table" });
        List<String> tables = new ArrayList<String>();
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        db.close();
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("devices", "channels", "alarmchannels",
                "alarmparts", "messages", "pushs", "groupinfo", "memorychannel", "emap")));

        // What the last run left: a P2P camera stored by serial, DDNS logged in, the password entered.
        Device cam = new Device();
        cam.setDeviceName("P2P camera");
        cam.setIp("SIMSTART0001");
        cam.setPort("37777");
        cam.setUserName("admin");
        cam.setPassWord("admin123");
        cam.setDeviceType(0);
        cam.setChannelCount(2);
        assertTrue(DeviceManager.instance().addDevice(cam));
        SharedPreferences config = app.getSharedPreferences("dss_config", 0);
        config.edit().putBoolean("ddnsLogined", true).commit();
        SharedPreferUtility.setPwdProtectIsChecked(app, true);

        app.onCreate();

        assertFalse(config.getBoolean("ddnsLogined", true));
        assertFalse(SharedPreferUtility.getPwdProtectIsChecked(app));
        assertTrue(app.getSharedPreferences("mapport", 0).getInt("SIMSTART0001", -1) > 0);
        // The link is reported to the app, which keeps its figures per channel of the stored device.
        for (int i = 0; i < 500 && (app.getP2pinfo().get("SIMSTART0001") == null
                || app.getP2pinfo().get("SIMSTART0001").size() < 2); i++) {
            Thread.sleep(10);
        }
        assertEquals(2, app.getP2pinfo().get("SIMSTART0001").size());
    }
}
