/*
 * Checks the storage screen opened from the remote-config menu: how it shows the simulated
 * recorder's disk and what formatting does to the free space. The screen gets the disk state in
 * the intent's "disk_info" extra. The second test edits that extra to add a second disk before the
 * screen is built. format() clicks a row's format button, confirms the dialog and polls the main
 * looper until a toast appears. The tests then read the free-space text of each row.
 */
package com.mm.android.direct.remoteconfig.disk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.remoteconfig.RemoteConfigMenu;
import com.mm.buss.SimDevices;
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
public class DiskStateActivityTest {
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

    /** Taps the format button of the first disk row within rows, confirms, and waits for the result's toast. */
    private static void format(View rows) throws InterruptedException {
        rows.findViewById(R.id.disk_item_format_sdcard).performClick();
        // Formatting starts only after the confirmation dialog's positive button.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Up to 1000 idle rounds 10 ms apart; if no toast appears the loop just ends and the
        // caller's toast check fails.
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void theDiskIsShownAndFormattingLeavesItEmpty() throws InterruptedException {
        // the remote-config menu's storage row asks the device
        Intent intent = RemoteConfigMenu.open(nvr.getId()).tap(R.string.remote_storage);
        DiskStateActivity activity = Robolectric.buildActivity(DiskStateActivity.class, intent).setup().get();

        // the simulated recorder's one disk: 1907729 MB, 1048576 MB free, active
        assertEquals("Disk 01", ((TextView) activity.findViewById(R.id.disk_item_name_value)).getText().toString());
        assertEquals("Active", ((TextView) activity.findViewById(R.id.disk_item_status_value)).getText().toString());
        // Free space in MB over 1024, two decimals: 1048576 / 1024 = 1024.00 G.
        assertEquals("1024.00 G", ((TextView) activity.findViewById(R.id.disk_item_free_value)).getText().toString());
        // 1907729 / 1024 = 1863.0166, shown as 1863.02 G.
        assertEquals("1863.02 G", ((TextView) activity.findViewById(R.id.disk_item_total_value)).getText().toString());

        format(activity.findViewById(R.id.disk_layout_parent));
        assertEquals(activity.getString(R.string.format_ok), ShadowToast.getTextOfLatestToast());
        // After formatting, the free space equals the total, 1863.02 G.
        assertEquals("1863.02 G", ((TextView) activity.findViewById(R.id.disk_item_free_value)).getText().toString());
    }

    @Test
    public void formattingFromTheFirstOfTwoDisksEmptiesBoth() throws InterruptedException {
        // a recorder that answers with a second disk of 2048 MB, 1024 MB free
        Intent intent = RemoteConfigMenu.open(nvr.getId()).tap(R.string.remote_storage);
        // The disk state is taken from the intent, changed and put back before the screen is
        // built, so the screen gets two disks.
        SDK_HARDDISK_STATE disks = (SDK_HARDDISK_STATE) intent.getSerializableExtra("disk_info");
        disks.dwDiskNum = 2;
        disks.stDisks[1].bDiskNum = 1;
        disks.stDisks[1].dwVolume = 2048;
        disks.stDisks[1].dwFreeSpace = 1024;
        intent.putExtra("disk_info", disks);
        DiskStateActivity activity = Robolectric.buildActivity(DiskStateActivity.class, intent).setup().get();
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.disk_layout_parent);

        // Only the first row's format button is pressed.
        format(rows.getChildAt(0));
        assertEquals(activity.getString(R.string.format_ok), ShadowToast.getTextOfLatestToast());
        // The first disk is all free again, and the second shows its whole 2048 MB free: 2048 /
        // 1024 = 2.00 G, up from 1024 MB.
        assertEquals("1863.02 G", ((TextView) rows.getChildAt(0).findViewById(R.id.disk_item_free_value)).getText().toString());
        assertEquals("2.00 G", ((TextView) rows.getChildAt(1).findViewById(R.id.disk_item_free_value)).getText().toString());
    }
}
