package com.mm.android.direct.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.remoteconfig.ForceSelectTimeZoneActivity;
import com.mm.android.direct.remoteconfig.account.ModifyPasswordActivity;
import com.mm.buss.SimDevices;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Adding a recorder by address: device type list, then the device editor's test-and-preview. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    private DeviceDetailActivity editor;

    @Before
    public void openTheEditorForAnAddress() {
        SimDevices.boot();
        DeviceTypeActivity types = Robolectric.buildActivity(DeviceTypeActivity.class).setup().get();
        types.findViewById(R.id.device_type_ip).performClick();
        Intent toEditor = shadowOf(types).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), toEditor.getComponent().getClassName());
        editor = Robolectric.buildActivity(DeviceDetailActivity.class, toEditor).setup().get();
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    private Intent tryDevice(String password) throws InterruptedException {
        ((EditText) editor.findViewById(R.id.device_edit_name)).setText("Shop");
        ((EditText) editor.findViewById(R.id.device_edit_address)).setText("nvr.sim.invalid");
        ((EditText) editor.findViewById(R.id.device_edit_user_name)).setText("admin");
        ((EditText) editor.findViewById(R.id.device_edit_password)).setText(password);
        ShadowToast.reset();
        editor.findViewById(R.id.preview_btn).performClick();
        ShadowActivity shadow = shadowOf(editor);
        Intent started = null;
        for (int i = 0; i < 1000 && started == null && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadow.getNextStartedActivity();
            Thread.sleep(10);
        }
        return started;
    }

    @Test
    public void aWrongPasswordStoresNothingTheRightOneAddsTheDeviceAndAsksForItsTimeZone() throws InterruptedException {
        assertEquals(null, tryDevice("wrong"));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(DeviceManager.instance().getAllDevice(0).isEmpty());

        Intent timeZone = tryDevice("admin123");
        assertNotNull(String.valueOf(ShadowToast.getTextOfLatestToast()), timeZone);
        assertEquals(ForceSelectTimeZoneActivity.class.getName(), timeZone.getComponent().getClassName());
        List<Device> devices = DeviceManager.instance().getAllDevice(0);
        assertEquals(1, devices.size());
        assertEquals("Shop", devices.get(0).getDeviceName());
        assertEquals("NVR.SIM.INVALID", devices.get(0).getIp());

        // the time zone kept as the device has it, then the device password set: the editor hands on the channels
        ForceSelectTimeZoneActivity zone = Robolectric.buildActivity(ForceSelectTimeZoneActivity.class, timeZone).setup().get();
        zone.findViewById(R.id.title_right_image).performClick();
        for (int i = 0; i < 1000 && !zone.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1000, shadowOf(zone).getResultCode());
        shadowOf(editor).receiveResult(timeZone, 1000, null);
        Intent toPassword = shadowOf(editor).getNextStartedActivity();
        assertEquals(ModifyPasswordActivity.class.getName(), toPassword.getComponent().getClassName());
        assertEquals("addDevice", toPassword.getStringExtra("source"));

        ModifyPasswordActivity password = Robolectric.buildActivity(ModifyPasswordActivity.class, toPassword).setup().get();
        ((EditText) password.findViewById(R.id.password_new_text)).setText("Newpass99");
        ((EditText) password.findViewById(R.id.password_confirm_text)).setText("Newpass99");
        password.findViewById(R.id.title_right_image).performClick();
        for (int i = 0; i < 1000 && !password.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(101, shadowOf(password).getResultCode());
        assertEquals("Newpass99", DeviceManager.instance().getAllDevice(0).get(0).getPassWord());
        shadowOf(editor).receiveResult(toPassword, 101, shadowOf(password).getResultIntent());
        assertTrue(editor.isFinishing());
        assertEquals(101, shadowOf(editor).getResultCode());
        assertTrue(!shadowOf(editor).getResultIntent().getIntegerArrayListExtra("gIds").isEmpty());
    }
}
