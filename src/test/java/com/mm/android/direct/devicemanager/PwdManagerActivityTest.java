/*
 * Tests the account screen that the device list popup opens for a simulated recorder stored in
 * setUp. One test changes the device password through ModifyPasswordActivity, then checks the
 * stored record and the login handles: the new password logs in, while a recorder built with the
 * old one gets handle 0. The other test resets the master code, then changes it with
 * ModifyMasterCodeActivity. The change fails first with a wrong old code and then succeeds with
 * "admin". Every asynchronous step is awaited by polling the main looper for a toast.
 */
package com.mm.android.direct.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.remoteconfig.account.ModifyMasterCodeActivity;
import com.mm.android.direct.remoteconfig.account.ModifyPasswordActivity;
import com.mm.buss.SimDevices;
import com.mm.buss.login.LoginModule;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PwdManagerActivityTest {
    private Device nvr;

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

    /** The device list's popup row "account" opens the account screen for the device tapped. */
    private Intent fromTheDeviceList() throws InterruptedException {
        DeviceManagerFragment list = FromAppStart.openDeviceManager();
        // The popup row with id devicemanager_rename is the one that opens PwdManagerActivity, as
        // the screen check below confirms.
        FromAppStart.tapDevice(list, 0).getContentView().findViewById(R.id.devicemanager_rename).performClick();
        Intent intent = FromAppStart.nextStarted(list);
        FromAppStart.assertScreen(PwdManagerActivity.class, intent);
        // The intent must carry the tapped device's id; the default of -1 would fail the match.
        assertEquals(nvr.getId(), intent.getIntExtra("deviceId", -1));
        return intent;
    }

    @Test
    public void theDevicePasswordChangedIsKeptByDeviceAndList() throws InterruptedException {
        Intent intent = fromTheDeviceList();
        PwdManagerActivity manager = Robolectric.buildActivity(PwdManagerActivity.class, intent).setup().get();
        manager.findViewById(R.id.modify_device_password).performClick();
        Intent toModify = shadowOf(manager).getNextStartedActivity();
        assertEquals(ModifyPasswordActivity.class.getName(), toModify.getComponent().getClassName());

        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class, toModify).setup().get();
        ((EditText) modify.findViewById(R.id.password_old_text)).setText("admin123");
        ((EditText) modify.findViewById(R.id.password_new_text)).setText("Newpass99");
        ((EditText) modify.findViewById(R.id.password_confirm_text)).setText("Newpass99");
        // The change is sent to the device off the main thread, so the result toast is polled for.
        modify.findViewById(R.id.title_right_image).performClick();
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(modify.getString(R.string.common_msg_pwd_modify_success), ShadowToast.getTextOfLatestToast());

        Device stored = DeviceManager.instance().getDeviceByID(nvr.getId());
        // The stored record now holds the new password.
        assertEquals("Newpass99", stored.getPassWord());
        // A non-zero handle shows that logging in with the stored new password works.
        assertTrue(LoginModule.instance().getLoginHandle(stored).handle != 0);
        // recorder(99, "admin123") logs in with the old password; its zero handle shows the device
        // now rejects it.
        assertEquals(0, LoginModule.instance().getLoginHandle(SimDevices.recorder(99, "admin123")).handle);
    }

    /**
     * Polls up to 1000 times at 10 ms and returns null if nothing appears. Callers expecting a
     * fresh message must reset ShadowToast first, or an earlier toast ends the wait at once.
     */
    private static String toast() throws InterruptedException {
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theMasterCodeResetToAdminCanThenBeChanged() throws InterruptedException {
        Intent intent = fromTheDeviceList();
        PwdManagerActivity manager = Robolectric.buildActivity(PwdManagerActivity.class, intent).setup().get();
        manager.findViewById(R.id.reset_code).performClick();
        // Confirms the reset in the dialog that reset_code opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(manager.getString(R.string.enter_master_code_remove_confirmation), toast());
        // A successful reset closes the screen.
        assertTrue(manager.isFinishing());

        // A new instance is built from the same intent, because the first one is finishing.
        manager = Robolectric.buildActivity(PwdManagerActivity.class, intent).setup().get();
        manager.findViewById(R.id.modify_code).performClick();
        Intent toModify = shadowOf(manager).getNextStartedActivity();
        assertEquals(ModifyMasterCodeActivity.class.getName(), toModify.getComponent().getClassName());
        ModifyMasterCodeActivity modify = Robolectric.buildActivity(ModifyMasterCodeActivity.class, toModify).setup().get();
        ((EditText) modify.findViewById(R.id.password_old_text)).setText("wrong");
        ((EditText) modify.findViewById(R.id.password_new_text)).setText("Code1234");
        ((EditText) modify.findViewById(R.id.password_confirm_text)).setText("Code1234");
        // Cleared so that toast() waits for this attempt's message and not an earlier one.
        ShadowToast.reset();
        modify.findViewById(R.id.title_right_image).performClick();
        assertEquals(modify.getString(R.string.enter_master_code_error), toast());

        ((EditText) modify.findViewById(R.id.password_old_text)).setText("admin");
        ShadowToast.reset();
        modify.findViewById(R.id.title_right_image).performClick();
        assertEquals(modify.getString(R.string.modify_master_code_success), toast());
        assertTrue(modify.isFinishing());
    }
}
