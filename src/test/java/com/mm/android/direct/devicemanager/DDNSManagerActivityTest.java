/*
 * Walks the cloud-account (DDNS) flow from the device list of a simulated app. The bottom bar
 * starts logged out. The add path leads through DeviceTypeActivity to the account screen, where a
 * failed login stores nothing and a successful one imports the account's recorder. Results are
 * passed back up the chain by hand with receiveResult, and the list is reloaded with comeBack.
 * After that, the account bar shows the account, its refresh re-imports a deleted device, and the
 * account manager screen logs out. The login helper and the refresh wait both poll the main looper
 * for a toast or a finish.
 */
package com.mm.android.direct.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DDNSManagerActivityTest {
    /**
     * Fragment opened in setUp; view looks up widgets inside its layout.
     */
    private DeviceManagerFragment list;

    @Before
    public void openTheDeviceList() {
        SimDevices.boot();
        list = FromAppStart.openDeviceManager();
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    /**
     * Fills in the account form and taps login. ShadowToast.reset clears any earlier toast, so the
     * loop stops only on this attempt's message or on the screen finishing. It gives up after 1000
     * rounds of 10 ms.
     */
    private void login(DDNSManagerActivity activity, String user, String password) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.ddns_username)).setText(user);
        ((EditText) activity.findViewById(R.id.ddns_password)).setText(password);
        ShadowToast.reset();
        activity.findViewById(R.id.ddns_login).performClick();
        for (int i = 0; i < 1000 && !activity.isFinishing() && ShadowToast.getTextOfLatestToast() == null; i++) {
            FromAppStart.idle();
            Thread.sleep(10);
        }
    }

    private View view(int id) {
        return list.getView().findViewById(id);
    }

    @Test
    public void theAccountsDevicesAreImportedThenTheAccountBarLogsOut() throws InterruptedException {
        // not logged in: the bottom bar offers the device card, not the account
        assertEquals(View.VISIBLE, view(R.id.login_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.account_layout).getVisibility());

        // "+" → device types → import from the cloud
        view(R.id.title_right_image).performClick();
        Intent toTypes = FromAppStart.nextStarted(list);
        DeviceTypeActivity types = Robolectric.buildActivity(DeviceTypeActivity.class, toTypes).setup().get();
        types.findViewById(R.id.device_type_import_cloud).performClick();
        Intent toAccount = shadowOf(types).getNextStartedActivity();
        FromAppStart.assertScreen(DDNSManagerActivity.class, toAccount);
        DDNSManagerActivity account = Robolectric.buildActivity(DDNSManagerActivity.class, toAccount).setup().get();
        // the account lives on the quick DDNS server
        account.findViewById(R.id.ddns_server_row).performClick();
        // Item 1 of the server dialog selects the quick DDNS server the account lives on.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        login(account, "sim@example.invalid", "wrong");
        assertEquals(account.getString(R.string.common_msg_pwd_modify_login_error), ShadowToast.getTextOfLatestToast());
        // A rejected login must import no device.
        assertTrue(DeviceManager.instance().getAllDevice(0).isEmpty());

        login(account, "sim@example.invalid", "sim123");
        assertTrue(account.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        // Each result travels back by hand, first from the account screen to device types and then
        // from device types to the list activity. Only then does the list learn of the import.
        shadowOf(types).receiveResult(toAccount, Activity.RESULT_OK, shadowOf(account).getResultIntent());
        assertTrue(types.isFinishing());
        shadowOf(list.getActivity()).receiveResult(toTypes, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        // Pausing and resuming the hosting screen reloads the list from the store.
        FromAppStart.comeBack();
        List<Device> devices = DeviceManager.instance().getAllDevice(0);
        assertEquals(1, devices.size());
        assertEquals("Sim recorder", devices.get(0).getDeviceName());
        assertEquals(4, devices.get(0).getChannelCount());
        // The header row plus the imported recorder makes two rows.
        assertEquals(2, FromAppStart.list(list).getCount());

        // logged in: the account bar names the account; its screen logs out
        assertEquals(View.VISIBLE, view(R.id.account_layout).getVisibility());
        assertEquals("sim@example.invalid", ((TextView) view(R.id.account_text)).getText().toString());
        // the bar's refresh imports the account's devices again
        DeviceManager.instance().delDeviceById(devices.get(0).getId());
        ShadowToast.reset();
        view(R.id.refrash).performClick();
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            FromAppStart.idle();
            Thread.sleep(10);
        }
        assertEquals(list.getString(R.string.ddns_dev_refresh), ShadowToast.getTextOfLatestToast());
        assertEquals(2, FromAppStart.list(list).getCount());

        view(R.id.account_text).performClick();
        Intent toManager = FromAppStart.nextStarted(list);
        // The "accountManger" extra opens the screen in account-management mode instead of the
        // login form.
        assertTrue(toManager.getBooleanExtra("accountManger", false));
        DDNSManagerActivity manager = Robolectric.buildActivity(DDNSManagerActivity.class, toManager).setup().get();
        manager.findViewById(R.id.login_out).performClick();
        // Back after logging out finishes the screen; its result code is forwarded to the list
        // activity so the bar switches back.
        manager.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(manager.isFinishing());
        shadowOf(list.getActivity()).receiveResult(toManager, shadowOf(manager).getResultCode(), null);
        FromAppStart.comeBack();
        assertEquals(View.VISIBLE, view(R.id.login_layout).getVisibility());
        // Checked as not visible rather than GONE, so either hidden state passes.
        assertFalse(view(R.id.account_layout).getVisibility() == View.VISIBLE);
    }
}
