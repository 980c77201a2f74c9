package com.mm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Owns the connection to the SQLite file devicechannel.db and its tables. Other screens open the
 * same file themselves and run their own SQL on devices, channels, pushs and emap, so those table
 * and column names must not change. The managers ask for the connection on every call, so they
 * keep working after close(): the file is opened again on demand.
 */
public class DBHelper {

	public enum DB_TYPE {
		PHONE
	}

	static final String DB_NAME = "devicechannel.db";

	private static final String[] TABLES = {
			"CREATE TABLE IF NOT EXISTS devices(id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, devicename TEXT,"
					+ " ip TEXT, port TEXT, username TEXT, password TEXT, type INTEGER DEFAULT 0, devicetype INTEGER,"
					+ " channelcount INTEGER, previewtype INTEGER, playbacktype INTEGER, hasvto INTEGER DEFAULT 0,"
					+ " alarm INTEGER DEFAULT 0, subscribe INTEGER DEFAULT 0, soundonly INTEGER DEFAULT 0, roomno TEXT)",
			// Zero (split) channels have a previewno of 4 or 16 and a negative num; normal ones -1.
			"CREATE TABLE IF NOT EXISTS channels(id INTEGER PRIMARY KEY AUTOINCREMENT, did INTEGER, num INTEGER,"
					+ " name TEXT, playnum INTEGER, previewno INTEGER DEFAULT -1, vto INTEGER DEFAULT 0)",
			"CREATE TABLE IF NOT EXISTS alarmchannels(id INTEGER PRIMARY KEY AUTOINCREMENT, did INTEGER,"
					+ " num INTEGER, name TEXT, state INTEGER)",
			"CREATE TABLE IF NOT EXISTS alarmparts(id INTEGER PRIMARY KEY AUTOINCREMENT, sn TEXT, boxsn TEXT,"
					+ " name TEXT, channelid INTEGER, parttype INTEGER, modestate INTEGER, state INTEGER,"
					+ " enable INTEGER, asschannelid INTEGER)",
			"CREATE TABLE IF NOT EXISTS messages(id INTEGER PRIMARY KEY AUTOINCREMENT, devicesn TEXT, uid TEXT,"
					+ " devicename TEXT, channelnum INTEGER, alarmtype TEXT, alarmtime TEXT, alarmenable INTEGER,"
					+ " checked INTEGER)",
			"CREATE TABLE IF NOT EXISTS pushs(id INTEGER PRIMARY KEY AUTOINCREMENT, channelId INTEGER,"
					+ " deviceId INTEGER, uid TEXT, type TEXT, pushType INTEGER, timeEnd INTEGER)",
			// Channel id lists are kept as comma-separated text.
			"CREATE TABLE IF NOT EXISTS groupinfo(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, channelids TEXT)",
			"CREATE TABLE IF NOT EXISTS memorychannel(id INTEGER PRIMARY KEY AUTOINCREMENT, split INTEGER,"
					+ " channelids TEXT)",
			"CREATE TABLE IF NOT EXISTS emap(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT, desc TEXT)" };

	private static final DBHelper sInstance = new DBHelper();

	private Context mContext;

	private SQLiteDatabase mDB;

	public static DBHelper instance() {
		return sInstance;
	}

	public synchronized void init(Context context) {
		mContext = context;
	}

	public synchronized void open() {
		if (mDB == null || !mDB.isOpen()) {
			mDB = mContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		}
	}

	public synchronized void close() {
		if (mDB != null) {
			mDB.close();
			mDB = null;
		}
	}

	/** Creates the tables that are missing; the phone layout is the only one. */
	public void initDataBase(Context context, DB_TYPE type) {
		SQLiteDatabase db = getDB();
		for (String sql : TABLES) {
			db.execSQL(sql);
		}
	}

	/** The last id handed out by the AUTOINCREMENT table, or -1 when it has none yet. */
	public int getSequence(String table) {
		Cursor cursor = getDB().rawQuery("SELECT seq FROM sqlite_sequence WHERE name = ?", new String[] { table });
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : -1;
		} finally {
			cursor.close();
		}
	}

	synchronized SQLiteDatabase getDB() {
		open();
		return mDB;
	}

	/** Turns one row of a query into a bean. */
	abstract static class Reader<T> {
		abstract T read(Cursor c);
	}

	<T> ArrayList<T> query(String table, String where, String order, Reader<T> reader, String... args) {
		ArrayList<T> list = new ArrayList<T>();
		Cursor cursor = getDB().query(table, null, where, args, null, null, order);
		try {
			while (cursor.moveToNext()) {
				list.add(reader.read(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	static String[] args(Object... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}

	static int getInt(Cursor c, String column) {
		return c.getInt(c.getColumnIndexOrThrow(column));
	}

	static String getString(Cursor c, String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	static String join(java.util.List<Integer> ids) {
		StringBuilder sb = new StringBuilder();
		for (Integer id : ids) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(id);
		}
		return sb.toString();
	}

	static ArrayList<Integer> split(String text) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		if (text != null) {
			for (String id : text.split(",")) {
				if (id.length() > 0) {
					ids.add(Integer.valueOf(id));
				}
			}
		}
		return ids;
	}
}
