package com.mm.android.direct.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mm.android.direct.gdmssphone.R;
import com.mm.buss.SimDevices;
import com.mm.db.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerFragmentTest {
    private FragmentActivity host;
    private ListView list;

    @Before
    public void openTheDeviceList() {
        SimDevices.boot();
        assertTrue(DeviceManager.instance().addDevice(SimDevices.recorder(0, "admin123")));
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DeviceManagerFragment())
                .commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) host.findViewById(R.id.device_listview);
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    @Test
    public void theStoredDevicesAreListedAndOneIsDeletedFromItsMenu() throws InterruptedException {
        // one header row, then the device
        assertEquals(2, list.getCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView name = (TextView) list.getChildAt(1).findViewById(R.id.device_item_desc);
        assertEquals("Recorder 0", name.getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 1);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.devicemanager_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 500 && !DeviceManager.instance().getAllDevice(0).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DeviceManager.instance().getAllDevice(0).isEmpty());
        assertEquals(1, list.getCount());
    }
}
