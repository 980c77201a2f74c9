/*
 * Walks through adding a device from the device list's "+" button against simulated devices:
 * picking a type, filling the editor, testing the login, then the time zone, password and live
 * view screens that follow. Before each test, a JSON file describing two extra simulated recorders
 * is written to a temporary folder and named in the netsdk.devices system property. The SDK is
 * then cleaned up, the simulation booted and the device list opened. openEditor keeps the type
 * screen, the editor and its controller in fields for later steps, and tryDevice fills the editor
 * and waits for the outcome. Each activity is built separately, so results are handed back between
 * them with receiveResult.
 */
package com.mm.android.direct.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.company.NetSDK.CFG_NTP_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.remoteconfig.CityHelper;
import com.mm.android.direct.remoteconfig.ForceSelectTimeZoneActivity;
import com.mm.android.direct.remoteconfig.account.ModifyPasswordActivity;
import com.mm.buss.SimDevices;
import com.mm.buss.querystate.GetTimeZoneTask;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.StringUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Adding a device from the device list's "+": the device types, then the device editor's test-and-preview. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    /**
     * A fresh folder for each test holds the devices file and is removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DeviceManagerFragment list;

    @Before
    public void openTheDeviceList() throws Exception {
        // besides the shipped recorder: a 2-channel recorder reached by serial, and one by its quick DDNS domain
        File devices = folder.newFile("devices.json");
        FileOutputStream out = new FileOutputStream(devices);
        // Two recorders, both accepting admin with admin123: one with 2 channels reached by its
        // serial, and one with 8 channels at a domain.
        out.write(("[{\"address\": \"SIMNVR0000002\", \"port\": 37777, \"user\": \"admin\", \"password\": \"admin123\","
                + " \"kind\": 0, \"channels\": 2},"
                + " {\"address\": \"shop.quickddns.invalid\", \"port\": 37777, \"user\": \"admin\","
                + " \"password\": \"admin123\", \"kind\": 0, \"channels\": 8}]").getBytes("UTF-8"));
        out.close();
        // Set before boot so the simulation reads the extra devices; shutDown clears it.
        System.setProperty("netsdk.devices", devices.getPath());
        INetSDK.Cleanup();
        SimDevices.boot();
        list = FromAppStart.openDeviceManager();
    }

    @After
    public void shutDown() {
        System.clearProperty("netsdk.devices");
        SimDevices.shutDown();
    }

    /** "+" on the device list, then the device type row. */
    private Intent[] openEditor(int typeRow) throws InterruptedException {
        // The title's right button is the "+"; the type screen it starts is built by hand from the
        // captured intent.
        list.getView().findViewById(R.id.title_right_image).performClick();
        Intent toTypes = FromAppStart.nextStarted(list);
        FromAppStart.assertScreen(DeviceTypeActivity.class, toTypes);
        DeviceTypeActivity types = Robolectric.buildActivity(DeviceTypeActivity.class, toTypes).setup().get();
        types.findViewById(typeRow).performClick();
        Intent toEditor = shadowOf(types).getNextStartedActivity();
        FromAppStart.assertScreen(DeviceDetailActivity.class, toEditor);
        editorScreen = Robolectric.buildActivity(DeviceDetailActivity.class, toEditor).setup();
        editor = editorScreen.get();
        this.types = types;
        // Returns the intents to the type screen and to the editor, so results can later be routed
        // back along the same path.
        return new Intent[] { toTypes, toEditor };
    }

    private DeviceTypeActivity types;
    private DeviceDetailActivity editor;
    private ActivityController<DeviceDetailActivity> editorScreen;

    private Intent tryDevice(int addressField, String address, String password) throws InterruptedException {
        return tryDevice("Shop", addressField, address, password);
    }

    /** Fills the editor and taps its test-and-preview; waits for the next screen, or for a refusal's toast. */
    private Intent tryDevice(String name, int addressField, String address, String password) throws InterruptedException {
        // Any password other than admin123, or an empty address, is expected to be refused; this
        // decides when the waiting below can stop.
        boolean refused = address.isEmpty() || !"admin123".equals(password);
        ((EditText) editor.findViewById(R.id.device_edit_name)).setText(name);
        ((EditText) editor.findViewById(addressField)).setText(address);
        ((EditText) editor.findViewById(R.id.device_edit_user_name)).setText("admin");
        ((EditText) editor.findViewById(R.id.device_edit_password)).setText(password);
        // Cleared so that an earlier toast cannot end the wait below.
        ShadowToast.reset();
        editor.findViewById(R.id.preview_btn).performClick();
        Intent started = null;
        // An empty address fails within the click itself, so one round is enough; otherwise the
        // login runs in the background and up to 1000 rounds of 10 ms, about 10 s, are allowed.
        int rounds = address.isEmpty() ? 1 : 1000;
        // Stops once a screen has started or, for an expected refusal, once a toast appears;
        // returns null if no screen started.
        for (int i = 0; i < rounds && started == null && (!refused || ShadowToast.getTextOfLatestToast() == null); i++) {
            FromAppStart.idle();
            started = shadowOf(editor).getNextStartedActivity();
            Thread.sleep(10);
        }
        return started;
    }

    private static <T> T await(final List<T> got) throws InterruptedException {
        // Waits through SimDevices.await for one element from the callback, then returns it.
        SimDevices.await(got, 1);
        return got.get(0);
    }

    @Test
    public void anAddressIsRefusedEmptyOrWithAWrongPasswordThenAddedWithItsTimeZoneAndShownLive() throws Exception {
        Intent[] path = openEditor(R.id.device_type_ip);
        // an empty address is refused with the field's message
        tryDevice(R.id.device_edit_address, "", "admin123");
        // The empty address is refused on the field itself, with no toast.
        assertEquals(editor.getString(R.string.dev_msg_ip_null),
                String.valueOf(((EditText) editor.findViewById(R.id.device_edit_address)).getError()));
        assertNull(ShadowToast.getTextOfLatestToast());

        // A wrong password starts no next screen, shows a toast and stores no device.
        assertEquals(null, tryDevice(R.id.device_edit_address, "nvr.sim.invalid", "wrong"));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(DeviceManager.instance().getAllDevice(0).isEmpty());

        Intent timeZone = tryDevice(R.id.device_edit_address, "nvr.sim.invalid", "admin123");
        FromAppStart.assertScreen(ForceSelectTimeZoneActivity.class, timeZone);
        List<Device> devices = DeviceManager.instance().getAllDevice(0);
        assertEquals(1, devices.size());
        Device shop = devices.get(0);
        // The address is stored upper-cased.
        assertEquals("NVR.SIM.INVALID", shop.getIp());
        // the channels as the device reports them
        assertEquals(4, shop.getChannelCount());
        assertEquals(4, ChannelManager.instance().getNormalChannelsByDid(shop.getId()).size());
        assertEquals(java.util.Arrays.asList("Entrance", "Yard", "Garage", "Back door"),
                ChannelManager.instance().getNormalChannelNamesByDid(shop.getId()));

        // a city picked sets the device's time zone
        ForceSelectTimeZoneActivity zone = Robolectric.buildActivity(ForceSelectTimeZoneActivity.class, timeZone).setup().get();
        // Stays -1 if no city named Tokyo is listed; the id found is used as the list position to
        // click.
        int tokyo = -1;
        List<CityHelper.City> cities = CityHelper.getHelper().getCityList(zone);
        for (CityHelper.City city : cities) {
            if (city.getName().equals("Tokyo")) {
                tokyo = city.getId();
            }
        }
        shadowOf((ListView) zone.findViewById(R.id.time_zone_list)).performItemClick(tokyo);
        zone.findViewById(R.id.title_right_image).performClick();
        // Saving the zone runs in the background; this waits up to 1000 rounds of 10 ms for the
        // screen to finish.
        for (int i = 0; i < 1000 && !zone.isFinishing(); i++) {
            FromAppStart.idle();
            Thread.sleep(10);
        }
        // The same code 1000 is handed back to the editor below.
        assertEquals(1000, shadowOf(zone).getResultCode());
        final List<CFG_NTP_INFO> ntp = new ArrayList<CFG_NTP_INFO>();
        // Reads the device's NTP config back through GetTimeZoneTask to check that the chosen zone
        // was written to the device.
        new GetTimeZoneTask(shop, new GetTimeZoneTask.GetTimeZoneResult() {
            public void OnGetTimeZoneResult(int result, CFG_NTP_INFO info) {
                ntp.add(info);
            }
        }).execute();
        assertEquals("Tokyo", StringUtility.byteArray2String(await(ntp).szTimeZoneDesc));

        // then the device password, and the live view of its channels
        shadowOf(editor).receiveResult(timeZone, 1000, null);
        // Given result 1000, the editor starts the password screen, marked with source addDevice.
        Intent toPassword = shadowOf(editor).getNextStartedActivity();
        FromAppStart.assertScreen(ModifyPasswordActivity.class, toPassword);
        assertEquals("addDevice", toPassword.getStringExtra("source"));
        ModifyPasswordActivity password = Robolectric.buildActivity(ModifyPasswordActivity.class, toPassword).setup().get();
        ((EditText) password.findViewById(R.id.password_new_text)).setText("Newpass99");
        ((EditText) password.findViewById(R.id.password_confirm_text)).setText("Newpass99");
        password.findViewById(R.id.title_right_image).performClick();
        for (int i = 0; i < 1000 && !password.isFinishing(); i++) {
            FromAppStart.idle();
            Thread.sleep(10);
        }
        // Result 101 comes back once the new password has been saved to the stored device.
        assertEquals(101, shadowOf(password).getResultCode());
        assertEquals("Newpass99", DeviceManager.instance().getDeviceByID(shop.getId()).getPassWord());
        // Each screen receives 101 from the screen it started and finishes with 101 itself:
        // password to editor, editor to type screen, type screen to the device list's activity.
        shadowOf(editor).receiveResult(toPassword, 101, shadowOf(password).getResultIntent());
        assertEquals(101, shadowOf(editor).getResultCode());
        shadowOf(types).receiveResult(path[1], 101, shadowOf(editor).getResultIntent());
        assertEquals(101, shadowOf(types).getResultCode());
        androidx.fragment.app.FragmentActivity cctv = list.getActivity();
        shadowOf(cctv).receiveResult(path[0], 101, shadowOf(types).getResultIntent());
        FromAppStart.idle();
        // Once the list's activity gets 101, it shows the live preview with four ids in gIds, one
        // for each of the new device's channels.
        Object shown = cctv.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
        assertTrue(String.valueOf(shown), shown instanceof LivePreviewFragment);
        assertEquals(4, ((LivePreviewFragment) shown).getArguments().getIntegerArrayList("gIds").size());
    }

    @Test
    public void aDeviceTestedAgainIsStoredWithTheValuesItsLoginAccepted() throws Exception {
        // The first successful test stores the device; its id is kept to check that later attempts
        // update that same row.
        openEditor(R.id.device_type_ip);
        FromAppStart.assertScreen(ForceSelectTimeZoneActivity.class,
                tryDevice(R.id.device_edit_address, "NVR.SIM.INVALID", "admin123"));
        int id = DeviceManager.instance().getAllDevice(0).get(0).getId();
        // back from the time zone screen, the user edits the device and tests it again
        editorScreen.pause().stop().restart().start().resume();
        // After the editor is cycled through stop and restart, a wrong password is refused and the
        // stored password stays admin123.
        assertNull(tryDevice(R.id.device_edit_address, "NVR.SIM.INVALID", "wrong"));
        assertEquals("admin123", DeviceManager.instance().getDeviceByID(id).getPassWord());
        // A second successful test under a new name updates the same row instead of adding
        // another.
        FromAppStart.assertScreen(ForceSelectTimeZoneActivity.class,
                tryDevice("Front shop", R.id.device_edit_address, "NVR.SIM.INVALID", "admin123"));
        assertEquals("Front shop", DeviceManager.instance().getDeviceByID(id).getDeviceName());
    }

    @Test
    public void aSerialAndAQuickDdnsDomainAreAddedWithTheirChannels() throws Exception {
        openEditor(R.id.device_type_p2p);
        // The serial is typed in lower case and stored upper-cased, with device type 0 and the 2
        // channels the simulation gives it.
        Intent next = tryDevice(R.id.device_edit_sn, "simnvr0000002", "admin123");
        // On failure, the message shows both the toast and the field's error.
        assertNotNull(ShadowToast.getTextOfLatestToast() + " " + ((EditText) editor.findViewById(R.id.device_edit_sn)).getError(), next);
        FromAppStart.assertScreen(ForceSelectTimeZoneActivity.class, next);
        Device bySerial = DeviceManager.instance().getAllDevice(0).get(0);
        assertEquals("SIMNVR0000002", bySerial.getIp());
        assertEquals(0, bySerial.getDeviceType());
        assertEquals(2, ChannelManager.instance().getNormalChannelsByDid(bySerial.getId()).size());

        // Opening the editor again adds a second device, which is why it is read at index 1.
        openEditor(R.id.device_type_quick_ddns);
        Intent started = tryDevice("Shop 2", R.id.device_edit_address, "shop.quickddns.invalid", "admin123");
        assertNotNull(ShadowToast.getTextOfLatestToast(), started);
        FromAppStart.assertScreen(ForceSelectTimeZoneActivity.class, started);
        Device byDomain = DeviceManager.instance().getAllDevice(0).get(1);
        assertEquals("SHOP.QUICKDDNS.INVALID", byDomain.getIp());
        // Added through the domain type row, the device is stored with device type 1 and its 8
        // channels.
        assertEquals(1, byDomain.getDeviceType());
        assertEquals(8, byDomain.getChannelCount());
    }
}
