/*
 * Reads and writes the channels table: READER turns a row into a Channel, query sorts every lookup
 * by previewno then num, and first returns the earliest match or null. The NORMAL and ZERO
 * suffixes are appended to a did filter to pick one kind of channel. updateChannelNames keeps the
 * normal channels in step with the names the device reports and updates the device's channel count
 * to match.
 */
package com.mm.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels table. Normal channels have previewno -1 and come first, in channel order; zero
 * (split) channels have previewno 4 or 16.
 */
public class ChannelManager {

	private static final String TABLE = "channels";

	private static final String NORMAL = " AND previewno = -1";

	private static final String ZERO = " AND previewno <> -1";

	private static final ChannelManager sInstance = new ChannelManager();

	private static final DBHelper.Reader<Channel> READER = new DBHelper.Reader<Channel>() {
		@Override
		Channel read(Cursor c) {
			Channel channel = new Channel();
			channel.id = DBHelper.getInt(c, "id");
			channel.dId = DBHelper.getInt(c, "did");
			channel.num = DBHelper.getInt(c, "num");
			channel.name = DBHelper.getString(c, "name");
			channel.playNum = DBHelper.getInt(c, "playnum");
			channel.previewNo = DBHelper.getInt(c, "previewno");
			channel.vto = DBHelper.getInt(c, "vto") == 1;
			return channel;
		}
	};

	public static ChannelManager instance() {
		return sInstance;
	}

	private List<Channel> query(String where, Object... args) {
		// previewno -1 sorts before 4 and 16, which puts the normal channels first; zero channels
		// with 4 come before those with 16.
		return DBHelper.instance().query(TABLE, where, "previewno, num", READER, DBHelper.args(args));
	}

	private Channel first(String where, Object... args) {
		List<Channel> channels = query(where, args);
		return channels.isEmpty() ? null : channels.get(0);
	}

	public Channel getChannelByID(int id) {
		return first("id = ?", id);
	}

	public Channel getChannelByDIDAndNum(int did, int num) {
		// No kind filter here: a zero channel's negative num keeps it apart from the normal ones,
		// which count from 0.
		return first("did = ? AND num = ?", did, num);
	}

	public List<Channel> getChannelsByDid(int did) {
		return query("did = ?", did);
	}

	public List<Channel> getNormalChannelsByDid(int did) {
		return query("did = ?" + NORMAL, did);
	}

	public List<Channel> getZeroChannelsByDid(int did) {
		return query("did = ?" + ZERO, did);
	}

	/** The zero channels of the device that owns the channel. */
	public List<Channel> getZeroChannelsByCid(int cid) {
		// An unknown channel id makes the subquery empty, so the list is empty.
		return query("did = (SELECT did FROM channels WHERE id = ?)" + ZERO, cid);
	}

	public List<String> getNormalChannelNamesByDid(int did) {
		List<String> names = new ArrayList<String>();
		for (Channel channel : getNormalChannelsByDid(did)) {
			names.add(channel.name);
		}
		return names;
	}

	private static ContentValues channel(int did, int num, String name) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("num", num);
		values.put("playnum", num);
		values.put("name", name);
		return values;
	}

	/** Channels 0..count-1, named prefix + 1, prefix + 2, ... */
	public boolean insertChannelsByDid(int did, int count, String namePrefix) {
		SQLiteDatabase db = DBHelper.instance().getDB();
		db.beginTransaction();
		try {
			for (int i = 0; i < count; i++) {
				// E.g. count 3 and prefix "CH" give channels 0, 1, 2 named "CH1", "CH2", "CH3".
				db.insert(TABLE, null, channel(did, i, namePrefix + (i + 1)));
			}
			db.setTransactionSuccessful();
			return true;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Names the device's channels 0..names.length-1 as the device reports them. The device is
	 * stored with one channel before its real count is known, so missing channels are added, the
	 * ones past the count dropped, and the device's channel count set to match.
	 */
	public boolean updateChannelNames(int did, String[] names) {
		SQLiteDatabase db = DBHelper.instance().getDB();
		db.beginTransaction();
		try {
			for (int i = 0; i < names.length; i++) {
				ContentValues values = new ContentValues();
				values.put("name", names[i]);
				// Renames normal channel i, and inserts it when no such row exists yet.
				if (db.update(TABLE, values, "did = ? AND num = ?" + NORMAL, DBHelper.args(did, i)) == 0) {
					db.insert(TABLE, null, channel(did, i, names[i]));
				}
			}
			// E.g. a device stored with channel 0 that reports four names: channel 0 is renamed, 1
			// to 3 are added, nothing is deleted and the count becomes 4; with an empty array
			// every normal channel is deleted and the count is 0.
			db.delete(TABLE, "did = ? AND num >= ?" + NORMAL, DBHelper.args(did, names.length));
			DeviceManager.instance().updateChnCountById(did, names.length);
			db.setTransactionSuccessful();
			return true;
		} finally {
			db.endTransaction();
		}
	}

	public boolean updateChannelVTO(int vto, int did, int num) {
		ContentValues values = new ContentValues();
		values.put("vto", vto);
		// vto is stored as an int and READER treats only 1 as true; false when no channel matches.
		return DBHelper.instance().getDB().update(TABLE, values, "did = ? AND num = ?", DBHelper.args(did, num)) > 0;
	}
}
