/*
 * Stores the alarm outputs of each device in one table keyed by device id (did) and output number
 * (num); READER turns a row back into an AlarmChannel, and the write methods run their inserts and
 * delete in one transaction each.
 */
package com.mm.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The alarm outputs of a device, named prefix + (num + 1) unless renamed, and kept in the order given. */
public class AlarmChannelManager {

	private static final String TABLE = "alarmchannels";

	private static final AlarmChannelManager sInstance = new AlarmChannelManager();

	private static final DBHelper.Reader<AlarmChannel> READER = new DBHelper.Reader<AlarmChannel>() {
		@Override
		AlarmChannel read(Cursor c) {
			AlarmChannel channel = new AlarmChannel();
			channel.num = DBHelper.getInt(c, "num");
			channel.state = DBHelper.getInt(c, "state");
			channel.name = DBHelper.getString(c, "name");
			return channel;
		}
	};

	public static AlarmChannelManager instance() {
		return sInstance;
	}

	private static void insert(SQLiteDatabase db, int did, int num, int state, String name) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("num", num);
		values.put("state", state);
		values.put("name", name);
		db.insert(TABLE, null, values);
	}

	/**
	 * Stores outputs 0..count-1 with state 0; e.g. count 2 and prefix "Out" give "Out1" and
	 * "Out2". Existing rows are not removed first.
	 */
	public boolean insertAlarmChannelByDev(int did, int count, String namePrefix) {
		SQLiteDatabase db = DBHelper.instance().getDB();
		db.beginTransaction();
		try {
			for (int i = 0; i < count; i++) {
				insert(db, did, i, 0, namePrefix + (i + 1));
			}
			db.setTransactionSuccessful();
			return true;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Replaces all the device's alarm outputs with the given ones; an output already stored keeps its
	 * name, a new one gets prefix + (num + 1).
	 */
	public boolean updateAlarmChannlsByDev(int did, List<AlarmChannel> channels, String namePrefix) {
		// The stored names are read before the delete below would drop them.
		Map<Integer, String> names = new HashMap<Integer, String>();
		for (AlarmChannel stored : getAlarmChannelsByDev(did)) {
			names.put(stored.num, stored.name);
		}
		SQLiteDatabase db = DBHelper.instance().getDB();
		db.beginTransaction();
		try {
			// The delete and the inserts share one transaction, so when it is not marked
			// successful none of them is kept.
			db.delete(TABLE, "did = ?", DBHelper.args(did));
			for (AlarmChannel channel : channels) {
				String name = names.get(channel.num);
				// E.g. stored output 0 named "Door", given outputs 0 and 1 with prefix "Out": the
				// rows become "Door" and "Out2".
				insert(db, did, channel.num, channel.state, name != null ? name : namePrefix + (channel.num + 1));
			}
			db.setTransactionSuccessful();
			return true;
		} finally {
			db.endTransaction();
		}
	}

	public ArrayList<AlarmChannel> getAlarmChannelsByDev(int did) {
		// Sorted by the id column.
		return DBHelper.instance().query(TABLE, "did = ?", "id", READER, DBHelper.args(did));
	}

	/** Renames the device's alarm output num. */
	public boolean updateAlarmChannelName(int did, int num, String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		// False when no row matches the device and number; no row is added then.
		return DBHelper.instance().getDB().update(TABLE, values, "did = ? AND num = ?", DBHelper.args(did, num)) > 0;
	}
}
