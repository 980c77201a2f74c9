/*
 * Checks that DeviceModule's QR text carries stored devices, with their channel names, to another
 * phone, and that importing the same text a second time adds nothing. Devices are stored, encoded,
 * deleted and then parsed back; parseQRResult returns the new database ids, which are used to read
 * back each device and its channel names.
 */
package com.mm.buss.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mm.buss.SimDevices;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceModuleTest {

    @Before
    public void boot() {
        SimDevices.boot();
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    /**
     * Stores the device, then names its channels under the id just taken from the devices
     * sequence, and returns that id.
     */
    private static int store(Device device, String... channels) {
        DeviceManager.instance().addDevice(device);
        int id = DBHelper.instance().getSequence("devices");
        ChannelManager.instance().updateChannelNames(id, channels);
        return id;
    }

    @Test
    public void devicesTravelInTheQrTextWithTheirChannelsAndComeInOnce() {
        Device recorder = SimDevices.recorder(0, "admin123");
        int first = store(recorder, "Gate", "Yard");
        Device p2p = new Device();
        p2p.setDeviceName("Door");
        p2p.setIp("SIMVTO0000001");
        p2p.setUserName("admin");
        p2p.setPassWord("admin123");
        int second = store(p2p, "Porch");
        // the device card of DeviceManagerFragment, read on another phone
        String text = DeviceModule.instance().creatQRCodeString(DeviceManager.instance().getAllDevice(0));
        // Deleting both devices first means the import has to create new rows.
        DeviceManager.instance().delDeviceById(first);
        DeviceManager.instance().delDeviceById(second);

        List<Integer> ids = DeviceModule.instance().parseQRResult(text);
        // One id per device in the text, in the order they were stored.
        assertEquals(2, ids.size());
        Device back = DeviceManager.instance().getDeviceByID(ids.get(0));
        // The channel count of 2 matches the two names given when the device was stored; the other
        // fields come as SimDevices.recorder set them.
        assertEquals("Recorder 0 nvr.sim.invalid 37777 admin admin123 3 2", back.getDeviceName() + " " + back.getIp()
                + " " + back.getPort() + " " + back.getUserName() + " " + back.getPassWord() + " "
                + back.getDeviceType() + " " + back.getChannelCount());
        assertEquals(Arrays.asList("Gate", "Yard"), ChannelManager.instance().getNormalChannelNamesByDid(ids.get(0)));
        assertEquals(Arrays.asList("Porch"), ChannelManager.instance().getNormalChannelNamesByDid(ids.get(1)));

        // Parsing the same text again returns no ids, because both devices already exist.
        assertTrue(DeviceModule.instance().parseQRResult(text).isEmpty());
        // QR text of another kind gives an empty list rather than an exception.
        assertTrue(DeviceModule.instance().parseQRResult("WIFI:S:home;;").isEmpty());
    }
}
