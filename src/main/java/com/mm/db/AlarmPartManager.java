/*
 * Stores alarm-panel parts in one table: values turns a part into a full row, READER turns a row
 * back, and query and first run the lookups sorted by row id. insertAlarmPartList only adds parts
 * whose key is new, while updateAlarmPart only rewrites rows that exist, so a new part needs the
 * insert first.
 */
package com.mm.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The parts of the alarm panels, keyed by part serial and panel serial. */
public class AlarmPartManager {

	private static final String TABLE = "alarmparts";

	/**
	 * The same part serial under two panels gives two rows.
	 */
	private static final String KEY = "sn = ? AND boxsn = ?";

	private static final AlarmPartManager sInstance = new AlarmPartManager();

	private static final DBHelper.Reader<AlarmPart> READER = new DBHelper.Reader<AlarmPart>() {
		@Override
		AlarmPart read(Cursor c) {
			AlarmPart part = new AlarmPart();
			part.snName = DBHelper.getString(c, "sn");
			part.alarmboxsn = DBHelper.getString(c, "boxsn");
			part.name = DBHelper.getString(c, "name");
			part.channelID = DBHelper.getInt(c, "channelid");
			part.partType = DBHelper.getInt(c, "parttype");
			part.modeState = DBHelper.getInt(c, "modestate");
			// Booleans are stored as 1 and 0; powerState has no column and stays false on read.
			part.state = DBHelper.getInt(c, "state") == 1;
			part.enable = DBHelper.getInt(c, "enable") == 1;
			part.assDeviceChannelId = DBHelper.getInt(c, "asschannelid");
			return part;
		}
	};

	public static AlarmPartManager instance() {
		return sInstance;
	}

	private static ContentValues values(AlarmPart part) {
		ContentValues values = new ContentValues();
		values.put("sn", part.snName);
		values.put("boxsn", part.alarmboxsn);
		values.put("name", part.name);
		values.put("channelid", part.channelID);
		values.put("parttype", part.partType);
		values.put("modestate", part.modeState);
		values.put("state", part.state ? 1 : 0);
		values.put("enable", part.enable ? 1 : 0);
		values.put("asschannelid", part.assDeviceChannelId);
		return values;
	}

	private ArrayList<AlarmPart> query(String where, Object... args) {
		return DBHelper.instance().query(TABLE, where, "id", READER, DBHelper.args(args));
	}

	private AlarmPart first(String where, Object... args) {
		// The first row by id, or null when none matches.
		List<AlarmPart> parts = query(where, args);
		return parts.isEmpty() ? null : parts.get(0);
	}

	/**
	 * Adds the parts not stored yet. A panel refresh passes every part with its type name and no
	 * modes, so the stored ones keep the names and modes the user gave them.
	 */
	public boolean insertAlarmPartList(ArrayList<AlarmPart> parts) {
		SQLiteDatabase db = DBHelper.instance().getDB();
		db.beginTransaction();
		try {
			for (AlarmPart part : parts) {
				// The count runs inside the transaction, so it sees parts inserted earlier in this
				// loop: a key twice in the list is stored once.
				if (DatabaseUtils.queryNumEntries(db, TABLE, KEY, DBHelper.args(part.snName, part.alarmboxsn)) == 0) {
					db.insert(TABLE, null, values(part));
				}
			}
			db.setTransactionSuccessful();
			return true;
		} finally {
			db.endTransaction();
		}
	}

	public boolean updateAlarmPart(AlarmPart part) {
		// Every column is rewritten, name and modes included; false when no row has the part's
		// key.
		return DBHelper.instance().getDB().update(TABLE, values(part), KEY, DBHelper.args(part.snName, part.alarmboxsn)) > 0;
	}

	public boolean delAlarmPartBySn(String partSn, String boxSn) {
		return DBHelper.instance().getDB().delete(TABLE, KEY, DBHelper.args(partSn, boxSn)) > 0;
	}

	public boolean delAllAlarmPart(String boxSn) {
		// Removes every part of the panel; false when it had none.
		return DBHelper.instance().getDB().delete(TABLE, "boxsn = ?", DBHelper.args(boxSn)) > 0;
	}

	public AlarmPart getAlarmPartByPartSn(String partSn) {
		// Matches on the part serial only, so with the same serial under two panels this gives the
		// earliest row.
		return first("sn = ?", partSn);
	}

	public AlarmPart getAlarmPartByDeviceSNAndChannelNum(String boxSn, int channelNum) {
		return first("boxsn = ? AND channelid = ?", boxSn, channelNum);
	}

	/** All parts of the panel with this serial. */
	public ArrayList<AlarmPart> getAlarmPartByType(String boxSn) {
		return query("boxsn = ?", boxSn);
	}

	/** The panel's parts by part serial. */
	public Map<String, AlarmPart> getAlarmPartMapByBoxSn(String boxSn) {
		// An empty map when the panel has no parts.
		Map<String, AlarmPart> map = new HashMap<String, AlarmPart>();
		for (AlarmPart part : getAlarmPartByType(boxSn)) {
			map.put(part.snName, part);
		}
		return map;
	}
}
