/*
 * Covers the SQLite store behind the device, channel, alarm-output, alarm-part, message, push and
 * live-layout managers. boot prepares the phone database as the app does and then closes it, so
 * every manager call below must reopen the file itself; shutDown closes it again. The add helper
 * stores a device and returns the devices table's sequence as its new id. Later calls use that id
 * as the key for channels, alarm outputs and pushes. One test also opens the file directly with
 * its own SQL, checking the table and column names that code relies on.
 */
package com.mm.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    /**
     * Kept for opening devicechannel.db directly in the first test.
     */
    private Application app;

    @Before
    public void boot() {
        // As MyApplication starts it: the managers must reopen the file after close().
        app = RuntimeEnvironment.getApplication();
        DBHelper.instance().init(app);
        // Opened before initDataBase builds the tables, then closed, so every test starts with the
        // helper closed.
        DBHelper.instance().open();
        DBHelper.instance().initDataBase(app, DBHelper.DB_TYPE.PHONE);
        DBHelper.instance().close();
    }

    @After
    public void shutDown() {
        DBHelper.instance().close();
    }

    private int add(Device device) {
        assertTrue(DeviceManager.instance().addDevice(device));
        // Read right after the insert, the devices sequence is the id just assigned.
        return DBHelper.instance().getSequence("devices");
    }

    private int count(SQLiteDatabase db, String sql, String... args) {
        // Expects one row whose first column is an int, as each count(*) and seq query below
        // returns; an empty result would make getInt throw.
        Cursor cursor = db.rawQuery(sql, args);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }

    @Test
    public void devicesAreStoredReadBackEditedAndDeletedWithTheirRows() {
        // A fresh database has no sequence row for devices yet, and getSequence returns -1.
        assertEquals(-1, DBHelper.instance().getSequence("devices"));
        DeviceManager dm = DeviceManager.instance();

        Device camera = new Device();
        camera.setDeviceName("Hall");
        camera.setIp("10.0.0.5");
        camera.setPort("37777");
        camera.setUid("uid-cam");
        camera.setChannelCount(2);
        int camId = add(camera);
        ChannelManager.instance().insertChannelsByDid(camId, 2, "CH");
        // 20 alarm outputs named from prefix Out, attached to the camera's id.
        AlarmChannelManager.instance().insertAlarmChannelByDev(camId, 20, "Out");
        // A push subscription on the camera's id, used at the end to show that deleting the device
        // removes it.
        PushManager.instance().insertPushItem(new PushItem(0, camId, "uid-cam", "VideoMotion", 2, 0L));

        DoorDevice door = new DoorDevice();
        door.setType(1);
        door.setDeviceName("Gate");
        door.setIp("SN-DOOR");
        door.setmRoomNo("2");
        int doorId = add(door);
        AlarmBoxDevice box = new AlarmBoxDevice();
        box.setType(2);
        box.setIp("SN-BOX");
        box.setUid("uid-box");
        int boxId = add(box);
        // The door and the box were inserted right after the camera, one id each, so the box's id
        // is camId + 2.
        assertEquals(camId + 2, boxId);

        // getDeviceByID returns the DoorDevice subclass by stored type, with the room number
        // intact.
        assertEquals("2", ((DoorDevice) dm.getDeviceByID(doorId)).getmRoomNo());
        AlarmBoxDevice readBox = (AlarmBoxDevice) dm.getDeviceBySN("SN-BOX");
        assertEquals(boxId, readBox.getId());
        // No port was set on the box, and it reads back as "0".
        assertEquals("0", readBox.getPort());
        assertEquals(boxId, dm.getDeviceByUID("uid-box").getId());
        // getAllDevice(2) returns only devices of type 2, here the box alone.
        assertEquals(1, dm.getAllDevice(2).size());
        assertEquals(3, dm.getAllDeviceCount());

        List<Channel> channels = ChannelManager.instance().getNormalChannelsByDid(camId);
        // Names are the prefix plus a count from 1, while getNum starts at 0, so CH2 is channel
        // number 1.
        assertEquals(Arrays.asList("CH1", "CH2"), ChannelManager.instance().getNormalChannelNamesByDid(camId));
        assertEquals(1, channels.get(1).getNum());
        assertEquals(camId, dm.getDeviceByChannelID(channels.get(1).getId()).getId());
        assertEquals(channels.get(1).getId(), ChannelManager.instance().getChannelByDIDAndNum(camId, 1).getId());

        // Edit: the object read back is changed and written again; VTO flags go their own way.
        Device edit = dm.getDeviceByID(camId);
        edit.setDeviceName("Lobby");
        dm.updateDevice(edit);
        // VTO flags are written by their own calls, not by updateDevice; only channel number 1 is
        // marked.
        dm.updateDeviceAboutVTO(1, camId);
        ChannelManager.instance().updateChannelVTO(1, camId, 1);
        assertEquals("Lobby", dm.getDeviceByID(camId).getDeviceName());
        assertTrue(dm.getDeviceByID(camId).isHasVTO());
        assertTrue(ChannelManager.instance().getChannelByDIDAndNum(camId, 1).isVTO());
        assertFalse(ChannelManager.instance().getChannelByDIDAndNum(camId, 0).isVTO());

        // The device reports 3 named channels after being stored with one less.
        ChannelManager.instance().updateChannelNames(camId, new String[] {"Door", "Yard", "Shop"});
        assertEquals(Arrays.asList("Door", "Yard", "Shop"), ChannelManager.instance().getNormalChannelNamesByDid(camId));
        assertEquals(3, dm.getDeviceByID(camId).getChannelCount());

        // Other screens run their own SQL on the same file.
        SQLiteDatabase raw = app.openOrCreateDatabase("devicechannel.db", 0, null);
        // The camera, with no type set, is the only type-0 device; the door and the box are types
        // 1 and 2.
        assertEquals(1, count(raw, "select count(*) from (select id,devicename from devices where type = 0)"));
        assertEquals(1, count(raw, "select count(*) from pushs where deviceId = ?", String.valueOf(camId)));
        assertEquals(1, count(raw, "SELECT count(*) FROM channels WHERE id = " + channels.get(0).getId() + " "));
        // Inserting into emap through raw SQL creates its sqlite_sequence row, whose seq is 1 for
        // the first row.
        raw.compileStatement("insert into emap(name,path,desc) values('m','p','d')").executeInsert();
        assertEquals(1, count(raw, "SELECT seq FROM  sqlite_sequence WHERE name = ?", "emap"));
        raw.close();

        // Deleting the camera also removes its channels, alarm outputs and push rows, leaving the
        // door and the box.
        assertTrue(dm.delDeviceById(camId));
        assertNull(dm.getDeviceByID(camId));
        assertTrue(ChannelManager.instance().getChannelsByDid(camId).isEmpty());
        assertTrue(AlarmChannelManager.instance().getAlarmChannelsByDev(camId).isEmpty());
        assertFalse(PushManager.instance().isDeviceSubscribed(camId));
        assertEquals(2, dm.getAllDeviceCount());
    }

    @Test
    public void duplicateChecksAndDefaultNamesGoByType() {
        DeviceManager dm = DeviceManager.instance();
        // Defaults are per type: type 1 gets Device1 on an empty table and Device2 once a type-1
        // device holds that name.
        assertEquals("Device1", dm.getDefaultDevName("Device", 1));
        DoorDevice door = new DoorDevice();
        door.setType(1);
        door.setDeviceName("Device1");
        door.setIp("SN1");
        door.setPort("37777");
        add(door);

        assertTrue(dm.isNameExist("Device1", 1));
        // Name checks are per type, so the same name is still free for type 0.
        assertFalse(dm.isNameExist("Device1", 0));
        assertEquals("Device2", dm.getDefaultDevName("Device", 1));
        // A match needs the same address, port and type; a different port or type counts as
        // another device.
        assertTrue(dm.isDevExist("SN1", "37777", 1));
        assertFalse(dm.isDevExist("SN1", "37778", 1));
        assertFalse(dm.isDevExist("SN1", "37777", 0));

        // A device from an account comes with its channels and 20 alarm outputs.
        Device cloud = new Device();
        cloud.setDeviceName("Cloud");
        cloud.setIp("SN2");
        cloud.setChannelCount(4);
        // Stores the device and creates its channels from its channel count plus 20 alarm outputs;
        // the device reads back with a non-null UID although none was set.
        dm.insertCloudDevice(cloud, "CH", "Out");
        int id = DBHelper.instance().getSequence("devices");
        assertEquals(4, ChannelManager.instance().getChannelsByDid(id).size());
        assertEquals(20, AlarmChannelManager.instance().getAlarmChannelsByDev(id).size());
        assertTrue(dm.getDeviceByID(id).getUid() != null);
    }

    @Test
    public void alarmOutputsAreReplacedAsAWhole() {
        AlarmChannelManager acm = AlarmChannelManager.instance();
        // No devices row has id 7; the alarm-output table is used on its own here.
        acm.insertAlarmChannelByDev(7, 20, "Out");
        List<AlarmChannel> fromDevice = new ArrayList<AlarmChannel>();
        for (int i = 0; i < 2; i++) {
            AlarmChannel channel = new AlarmChannel();
            channel.setNum(i);
            // Numbers 0 and 1 get states 2 and 1.
            channel.setState(2 - i);
            fromDevice.add(channel);
        }
        // Replaces all 20 outputs with the 2 given. Names are rebuilt from the prefix and number
        // plus 1, so number 1 becomes Out2 with state 1.
        acm.updateAlarmChannlsByDev(7, fromDevice, "Out");
        ArrayList<AlarmChannel> stored = acm.getAlarmChannelsByDev(7);
        assertEquals(2, stored.size());
        assertEquals("Out2", stored.get(1).getName());
        assertEquals(1, stored.get(1).getState());
    }

    private AlarmPart part(String sn, String box, int channel) {
        AlarmPart part = new AlarmPart();
        part.setSnName(sn);
        part.setAlarmboxsn(box);
        part.setChannelID(channel);
        part.setName("Door sensor");
        return part;
    }

    @Test
    public void partsKeepUserNamesAndModesAcrossARefresh() {
        AlarmPartManager apm = AlarmPartManager.instance();
        // The same part serial P1 under two boxes gives two separate rows, as parts are kept per
        // box and serial.
        apm.insertAlarmPartList(new ArrayList<AlarmPart>(Arrays.asList(part("P1", "BOX", 1), part("P1", "OTHER", 1))));
        AlarmPart mine = apm.getAlarmPartByDeviceSNAndChannelNum("BOX", 1);
        mine.setName("Kitchen");
        mine.setModeState(5);
        mine.setAssDeviceChannelId(9);
        // Stores user edits to the name, mode and linked channel.
        apm.updateAlarmPart(mine);

        // A refresh for BOX brings P1 again plus the new P2. The stored P1 keeps the user's name,
        // mode and link, and OTHER's row is untouched.
        apm.insertAlarmPartList(new ArrayList<AlarmPart>(Arrays.asList(part("P1", "BOX", 1), part("P2", "BOX", 2))));
        ArrayList<AlarmPart> parts = apm.getAlarmPartByType("BOX");
        assertEquals(2, parts.size());
        assertEquals("Kitchen", parts.get(0).getName());
        assertEquals(5, parts.get(0).getModeState());
        assertEquals(9, parts.get(0).getAssDeviceChannelId());
        assertEquals("Door sensor", apm.getAlarmPartMapByBoxSn("OTHER").get("P1").getName());

        // Deletes by serial and box; delAllAlarmPart then clears only the box it is given.
        apm.delAlarmPartBySn("P2", "BOX");
        assertEquals(1, apm.getAlarmPartByType("BOX").size());
        apm.delAllAlarmPart("BOX");
        assertTrue(apm.getAlarmPartByType("BOX").isEmpty());
        assertEquals(1, apm.getAlarmPartByType("OTHER").size());
    }

    @Test
    public void messagesListNewestFirstAndTheOldestIsDropped() {
        MessagesManager mm = MessagesManager.instance();
        for (int i = 0; i < 4; i++) {
            Messages message = new Messages();
            message.setDeviceSN(i < 3 ? "BOX" : "OTHER");
            message.setChannelNum(i % 2);
            // Times run from 10:20:30 to 10:20:33. The first three messages go to BOX with channel
            // numbers 0, 1 and 0, and the last goes to OTHER.
            message.setAlarmTime("2016-05-25 10:20:3" + i);
            mm.addMessage(message);
        }
        // The sequence after the fourth insert is the id of the OTHER message.
        int newest = DBHelper.instance().getSequence("messages");
        List<Messages> list = mm.getMessageBySN("BOX");
        // getMessageBySN lists newest first: 10:20:32 first, 10:20:30 last.
        assertEquals("2016-05-25 10:20:32", list.get(0).getAlarmTime());
        assertEquals("2016-05-25 10:20:30", list.get(2).getAlarmTime());

        Messages read = mm.getMessageByID(newest);
        read.setChecked(true);
        mm.updateMessage(read);
        assertTrue(mm.getMessageByID(newest).getChecked());

        // Drops the oldest message, 10:20:30, leaving 3 in all, with 10:20:31 now last for BOX.
        mm.deleteMessageItemByFirst();
        assertEquals(3, mm.getAllMessageCount());
        assertEquals("2016-05-25 10:20:31", mm.getMessageBySN("BOX").get(1).getAlarmTime());
        // Removes BOX's channel-1 message, 10:20:31, leaving only 10:20:32.
        mm.deleteMessageByDeviceSNAndChannelNum("BOX", 1);
        assertEquals(1, mm.getMessageCountBySN("BOX"));
        // newest is the OTHER message, so OTHER becomes empty and one message remains overall.
        mm.deleteMessageByID(newest);
        assertEquals(0, mm.getMessageCountBySN("OTHER"));
        assertEquals(1, mm.getAllMessageCount());
    }

    @Test
    public void pushItemsAndTheLiveLayout() {
        PushManager pm = PushManager.instance();
        // Two pushes on channel 11 of device 3 that differ only in type.
        pm.insertPushItem(new PushItem(11, 3, "u", "VideoMotion", 2, 5L));
        pm.insertPushItem(new PushItem(11, 3, "u", "VideoBlind", 2, 5L));
        assertEquals("VideoBlind", pm.getPushItemByChannelIDAndType(11, "VideoBlind").getType());
        // Deletes by device and type; the device stays subscribed through its remaining push.
        pm.delPushByType(3, "VideoMotion");
        assertEquals(1, pm.getPushItemsByDid(3).size());
        assertTrue(pm.isDeviceSubscribed(3));

        MemoryChannelManager mcm = MemoryChannelManager.instance();
        // No layout is stored until addMemoryChannel runs.
        assertNull(mcm.getMemoryChannel());
        MemoryChannel layout = new MemoryChannel();
        layout.setSplite(4);
        layout.setChannelIds(Arrays.asList(3, 1));
        mcm.addMemoryChannel(layout);
        // The same object is changed and written with upDateMemoryChannel; the read shows the new
        // id list replaced the old one and the split of 4 is kept.
        layout.setChannelIds(Arrays.asList(5));
        mcm.upDateMemoryChannel(layout);
        assertEquals(Arrays.asList(5), mcm.getMemoryChannel().getChannelIds());
        assertEquals(4, mcm.getMemoryChannel().getSplite());
    }
}
