/*
 * Maps rows of the devices table to Device beans and back: READER picks the bean class from the
 * type column, and values() builds the column set for inserts and updates. The private query,
 * first and exists helpers feed every lookup and ask DBHelper for the connection on each call, so
 * they reopen it after close(). delDeviceById and insertCloudDevice each run several writes inside
 * one transaction on that connection.
 */
package com.mm.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mm.android.direct.gdmssphone.OEMConfig;

import java.util.List;
import java.util.UUID;

/**
 * The devices table. Rows come back as DoorDevice for type 1 and AlarmBoxDevice for type 2. The id
 * of a new row is read by the callers through DBHelper.getSequence("devices").
 */
public class DeviceManager {

	private static final String TABLE = "devices";

	private static final DeviceManager sInstance = new DeviceManager();

	/**
	 * The type column picks the class. For 1, the DoorDevice also reads subscribe, soundonly and
	 * roomno; 2 gives an AlarmBoxDevice; any other value gives a plain Device. Columns are looked
	 * up with getColumnIndexOrThrow, so a missing column throws rather than reading junk. hasvto
	 * and alarm become true only for exactly 1.
	 */
	private static final DBHelper.Reader<Device> READER = new DBHelper.Reader<Device>() {
		@Override
		Device read(Cursor c) {
			int type = DBHelper.getInt(c, "type");
			Device device;
			if (type == 1) {
				DoorDevice door = new DoorDevice();
				door.subscribe = DBHelper.getInt(c, "subscribe");
				door.soundOnly = DBHelper.getInt(c, "soundonly");
				door.mRoomNo = DBHelper.getString(c, "roomno");
				device = door;
			} else if (type == 2) {
				device = new AlarmBoxDevice();
			} else {
				device = new Device();
			}
			device.id = DBHelper.getInt(c, "id");
			device.uid = DBHelper.getString(c, "uid");
			device.deviceName = DBHelper.getString(c, "devicename");
			device.ip = DBHelper.getString(c, "ip");
			device.port = DBHelper.getString(c, "port");
			device.userName = DBHelper.getString(c, "username");
			device.passWord = DBHelper.getString(c, "password");
			device.type = type;
			device.deviceType = DBHelper.getInt(c, "devicetype");
			device.channelCount = DBHelper.getInt(c, "channelcount");
			device.previewType = DBHelper.getInt(c, "previewtype");
			device.playbackType = DBHelper.getInt(c, "playbacktype");
			device.hasVTO = DBHelper.getInt(c, "hasvto") == 1;
			device.alarm = DBHelper.getInt(c, "alarm") == 1;
			return device;
		}
	};

	public static DeviceManager instance() {
		return sInstance;
	}

	/**
	 * id is never put, so an insert gets a fresh AUTOINCREMENT id and an update keeps the row's
	 * id. The door-only columns are written only for a DoorDevice; any other insert leaves them at
	 * the schema defaults (0, 0 and null room number).
	 */
	private static ContentValues values(Device device) {
		ContentValues values = new ContentValues();
		values.put("uid", device.uid);
		values.put("devicename", device.deviceName);
		values.put("ip", device.ip);
		values.put("port", device.port);
		values.put("username", device.userName);
		values.put("password", device.passWord);
		values.put("type", device.type);
		values.put("devicetype", device.deviceType);
		values.put("channelcount", device.channelCount);
		values.put("previewtype", device.previewType);
		values.put("playbacktype", device.playbackType);
		values.put("hasvto", device.hasVTO ? 1 : 0);
		values.put("alarm", device.alarm ? 1 : 0);
		if (device instanceof DoorDevice) {
			DoorDevice door = (DoorDevice) device;
			values.put("subscribe", door.subscribe);
			values.put("soundonly", door.soundOnly);
			values.put("roomno", door.mRoomNo);
		}
		return values;
	}

	/**
	 * Results are sorted by id ascending, so first() returns the oldest matching row and null when
	 * none match.
	 */
	private List<Device> query(String where, Object... args) {
		return DBHelper.instance().query(TABLE, where, "id", READER, DBHelper.args(args));
	}

	private Device first(String where, Object... args) {
		List<Device> devices = query(where, args);
		return devices.isEmpty() ? null : devices.get(0);
	}

	/**
	 * Counts the matching rows instead of loading them; true from one match upward.
	 */
	private boolean exists(String where, Object... args) {
		return DatabaseUtils.queryNumEntries(DBHelper.instance().getDB(), TABLE, where, DBHelper.args(args)) > 0;
	}

	public boolean addDevice(Device device) {
		return DBHelper.instance().getDB().insert(TABLE, null, values(device)) != -1;
	}

	/**
	 * Matches on device.id; false when no row has that id, e.g. a bean built in code whose id is
	 * still 0.
	 */
	public boolean updateDevice(Device device) {
		return DBHelper.instance().getDB().update(TABLE, values(device), "id = ?", DBHelper.args(device.id)) > 0;
	}

	/** Removes the device with its channels, alarm outputs and push items. */
	public boolean delDeviceById(int id) {
		// The dependent rows go first, keyed by did or deviceId. If any delete throws,
		// endTransaction runs without setTransactionSuccessful and all four deletes are rolled
		// back. The result is false when no device row had the id.
		SQLiteDatabase db = DBHelper.instance().getDB();
		String[] args = DBHelper.args(id);
		db.beginTransaction();
		try {
			db.delete("channels", "did = ?", args);
			db.delete("alarmchannels", "did = ?", args);
			db.delete("pushs", "deviceId = ?", args);
			int count = db.delete(TABLE, "id = ?", args);
			db.setTransactionSuccessful();
			return count > 0;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores a device found through an account with its channels (named from chnNamePrefix) and
	 * the 20 alarm outputs every new device gets.
	 */
	public boolean insertCloudDevice(Device device, String chnNamePrefix, String alarmOutNamePrefix) {
		// The bean itself gets the random UUID, so the caller sees the same uid that was stored.
		if (device.uid == null) {
			device.uid = UUID.randomUUID().toString();
		}
		SQLiteDatabase db = DBHelper.instance().getDB();
		db.beginTransaction();
		try {
			// The row id comes back as a long and is cast to int. On -1, returning inside try
			// skips setTransactionSuccessful, so endTransaction rolls back.
			int id = (int) db.insert(TABLE, null, values(device));
			if (id == -1) {
				return false;
			}
			ChannelManager.instance().insertChannelsByDid(id, device.channelCount, chnNamePrefix);
			AlarmChannelManager.instance().insertAlarmChannelByDev(id, 20, alarmOutNamePrefix);
			db.setTransactionSuccessful();
			return true;
		} finally {
			db.endTransaction();
		}
	}

	public List<Device> getAllDevice(int type) {
		// The int is bound as text; the INTEGER affinity of the type column makes it compare as a
		// number.
		return query("type = ?", type);
	}

	public int getAllDeviceCount() {
		return (int) DatabaseUtils.queryNumEntries(DBHelper.instance().getDB(), TABLE);
	}

	/** The prefix with the first number from 1 that no device of the type uses, e.g. "Device2". */
	public String getDefaultDevName(String prefix, int type) {
		// Each try runs one count query. With "Device1" and "Device2" taken for the type, n goes
		// 1, 2, 3 and "Device3" is returned.
		int n = 1;
		while (isNameExist(prefix + n, type)) {
			n++;
		}
		return prefix + n;
	}

	public Device getDeviceByID(int id) {
		return first("id = ?", id);
	}

	/** The device that owns the channel. */
	public Device getDeviceByChannelID(int channelId) {
		// When no channel has the id, the subquery yields NULL, nothing matches and null is
		// returned.
		return first("id = (SELECT did FROM channels WHERE id = ?)", channelId);
	}

	public Device getDeviceBySN(String sn) {
		// The serial number is matched against the ip column.
		return first("ip = ?", sn);
	}

	public Device getDeviceByUID(String uid) {
		return first("uid = ?", uid);
	}

	/** True for one of the OEM demo devices (same address and port). */
	public boolean isDHDemo(Device device) {
		// With no demo list the answer is false. TextUtils.equals counts two null values as equal.
		List<Device> demos = OEMConfig.instance().getDemoDevices();
		if (demos != null) {
			for (Device demo : demos) {
				if (TextUtils.equals(demo.ip, device.ip) && TextUtils.equals(demo.port, device.port)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isDevExist(String ip, String port, int type) {
		// All three of address, port and type must match.
		return exists("ip = ? AND port = ? AND type = ?", ip, port, type);
	}

	public boolean isNameExist(String name, int type) {
		return exists("devicename = ? AND type = ?", name, type);
	}

	public boolean updateChnCountById(int id, int count) {
		ContentValues values = new ContentValues();
		values.put("channelcount", count);
		return DBHelper.instance().getDB().update(TABLE, values, "id = ?", DBHelper.args(id)) > 0;
	}

	/**
	 * Only 1 is read back as true, so pass 1 or 0. False when no row has the id.
	 */
	public boolean updateDeviceAboutVTO(int hasVTO, int id) {
		ContentValues values = new ContentValues();
		values.put("hasvto", hasVTO);
		return DBHelper.instance().getDB().update(TABLE, values, "id = ?", DBHelper.args(id)) > 0;
	}
}
