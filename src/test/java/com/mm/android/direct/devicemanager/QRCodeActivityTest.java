/*
 * Drives the device list from app start through exporting the stored recorder as a device card,
 * then feeds that card's payload back in as a scan after the recorder is deleted. It checks the
 * card's QR image, the import dialog, and that the restored device keeps its name, password and
 * channel names. Each test starts from a booted simulation holding one recorder with four named
 * channels, and the simulation is shut down afterwards.
 */
package com.mm.android.direct.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mm.android.direct.gdmssphone.R;
import com.mm.buss.SimDevices;
import com.mm.db.ChannelManager;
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {
    /**
     * The recorder as read back from the database, so its id is the one that the later deletion
     * and the channel setup use.
     */
    private Device nvr;

    @Before
    public void storeARecorder() {
        SimDevices.boot();
        assertTrue(DeviceManager.instance().addDevice(SimDevices.recorder(0, "admin123")));
        // Reads the recorder back by the devices sequence's current value, which is the id the add
        // just produced.
        nvr = DeviceManager.instance().getDeviceByID(DBHelper.instance().getSequence("devices"));
        // Names are set by index; the final check expects index 1, "Yard", to survive the export
        // and import.
        ChannelManager.instance().updateChannelNames(nvr.getId(), new String[] { "Door", "Yard", "Shop", "Till" });
    }

    @After
    public void shutDown() {
        // Pairs with SimDevices.boot in storeARecorder.
        SimDevices.shutDown();
    }

    @Test
    public void aDeviceCardShownAsAQrCodeIsImportedFromTheScan() throws InterruptedException {
        DeviceManagerFragment list = FromAppStart.openDeviceManager();
        FragmentActivity cctv = list.getActivity();
        View export = list.getView().findViewById(R.id.login);
        // first press: card mode, nothing chosen yet
        export.performClick();
        assertEquals(cctv.getString(R.string.dev_device_card_title),
                ((TextView) list.getView().findViewById(R.id.title_center)).getText().toString());
        // With no row chosen the export control stays disabled, and choosing a row enables it.
        assertTrue(!export.isEnabled());
        ListView rows = FromAppStart.list(list);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertTrue(export.isEnabled());
        // The same control that entered card mode now starts the card screen for the chosen row.
        export.performClick();
        Intent toCard = FromAppStart.nextStarted(list);
        FromAppStart.assertScreen(QRCodeActivity.class, toCard);
        // The card screen is built from the very intent the list started, so it reads the same
        // extras, including encodeResult.
        QRCodeActivity card = Robolectric.buildActivity(QRCodeActivity.class, toCard).setup().get();
        ImageView image = (ImageView) card.findViewById(R.id.qrcode_image);
        Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The QR bitmap is expected to be rendered 400 pixels wide.
        assertEquals(400, qr.getWidth());

        // another phone (here: the device gone from this one) scans the card from "+"
        String scanned = toCard.getStringExtra("encodeResult");
        // The recorder is deleted first, so the import has to recreate it rather than find it
        // already stored.
        DeviceManager.instance().delDeviceById(nvr.getId());
        // The left title button leaves card mode, and the right one then opens the add flow that
        // starts the type screen.
        list.getView().findViewById(R.id.title_left_image).performClick();
        list.getView().findViewById(R.id.title_right_image).performClick();
        Intent toTypes = FromAppStart.nextStarted(list);
        DeviceTypeActivity types = Robolectric.buildActivity(DeviceTypeActivity.class, toTypes).setup().get();
        // the scanner's answer, as CaptureActivity returns it for request 121 (the scan entry is hidden on the screen)
        types.onActivityResult(121, Activity.RESULT_OK, new Intent().putExtra("result", scanned));
        // The type screen finishes with a result, and forwarding that result to the list's
        // activity and idling lets the list run the import and show its dialog.
        assertTrue(types.isFinishing());
        shadowOf(cctv).receiveResult(toTypes, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        FromAppStart.idle();
        AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog reports one imported device.
        assertEquals(cctv.getString(R.string.dev_import_num, 1), shadowOf(told).getMessage().toString());

        List<Device> devices = DeviceManager.instance().getAllDevice(0);
        // Exactly one device exists after the import, so the deleted recorder came back as a
        // single entry, and its password and second channel name were carried by the card.
        assertEquals(1, devices.size());
        assertEquals(nvr.getDeviceName(), devices.get(0).getDeviceName());
        assertEquals("admin123", devices.get(0).getPassWord());
        assertEquals("Yard", ChannelManager.instance().getNormalChannelNamesByDid(devices.get(0).getId()).get(1));
        assertEquals(2, FromAppStart.list(list).getCount());
    }
}
