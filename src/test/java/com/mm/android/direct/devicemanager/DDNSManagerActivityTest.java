package com.mm.android.direct.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.mm.android.direct.gdmssphone.R;
import com.mm.buss.SimDevices;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DDNSManagerActivityTest {
    private DDNSManagerActivity activity;

    @Before
    public void openFromTheDeviceList() {
        SimDevices.boot();
        // as the device list's account entry opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DDNSManagerActivity.class);
        intent.putExtra("accountManger", true);
        activity = Robolectric.buildActivity(DDNSManagerActivity.class, intent).setup().get();
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    private void login(String user, String password) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.ddns_username)).setText(user);
        ((EditText) activity.findViewById(R.id.ddns_password)).setText(password);
        ShadowToast.reset();
        activity.findViewById(R.id.ddns_login).performClick();
        for (int i = 0; i < 1000 && !activity.isFinishing() && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void theAccountsDevicesAreImportedOnceSignedIn() throws InterruptedException {
        // the account lives on the quick DDNS server
        activity.findViewById(R.id.ddns_server_row).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        login("sim@example.invalid", "wrong");
        assertEquals(activity.getString(R.string.common_msg_pwd_modify_login_error), ShadowToast.getTextOfLatestToast());
        assertTrue(DeviceManager.instance().getAllDevice(0).isEmpty());

        login("sim@example.invalid", "sim123");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Device> devices = DeviceManager.instance().getAllDevice(0);
        assertEquals(1, devices.size());
        assertEquals("Sim recorder", devices.get(0).getDeviceName());
        assertEquals(4, devices.get(0).getChannelCount());
    }
}
