/*
 * Keeps the messages rows, keyed by device serial number (devicesn) and channel number. READER and
 * values() convert between columns and Messages beans. values() leaves id out, so an insert gets a
 * new id and an update keeps the old one. The deletes share one helper that reports whether at
 * least one row went.
 */
package com.mm.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.List;

/** The alarm-panel event messages, listed newest first. */
public class MessagesManager {

	private static final String TABLE = "messages";

	private static final MessagesManager sInstance = new MessagesManager();

	private static final DBHelper.Reader<Messages> READER = new DBHelper.Reader<Messages>() {
		@Override
		Messages read(Cursor c) {
			Messages message = new Messages();
			message.id = DBHelper.getInt(c, "id");
			message.deviceSN = DBHelper.getString(c, "devicesn");
			message.uid = DBHelper.getString(c, "uid");
			message.deviceName = DBHelper.getString(c, "devicename");
			message.channelNum = DBHelper.getInt(c, "channelnum");
			message.alarmType = DBHelper.getString(c, "alarmtype");
			message.alarmTime = DBHelper.getString(c, "alarmtime");
			message.alarmEnable = DBHelper.getInt(c, "alarmenable") == 1;
			message.checked = DBHelper.getInt(c, "checked") == 1;
			return message;
		}
	};

	public static MessagesManager instance() {
		return sInstance;
	}

	private static ContentValues values(Messages message) {
		ContentValues values = new ContentValues();
		values.put("devicesn", message.deviceSN);
		values.put("uid", message.uid);
		values.put("devicename", message.deviceName);
		values.put("channelnum", message.channelNum);
		values.put("alarmtype", message.alarmType);
		values.put("alarmtime", message.alarmTime);
		values.put("alarmenable", message.alarmEnable ? 1 : 0);
		values.put("checked", message.checked ? 1 : 0);
		return values;
	}

	/**
	 * With no args this passes an empty array, which suits a where clause without placeholders.
	 */
	private boolean delete(String where, Object... args) {
		return DBHelper.instance().getDB().delete(TABLE, where, DBHelper.args(args)) > 0;
	}

	public boolean addMessage(Messages message) {
		return DBHelper.instance().getDB().insert(TABLE, null, values(message)) != -1;
	}

	public boolean updateMessage(Messages message) {
		// Matches on message.id, so a bean not read from the table (id 0) updates nothing and
		// returns false.
		return DBHelper.instance().getDB().update(TABLE, values(message), "id = ?", DBHelper.args(message.id)) > 0;
	}

	public boolean deleteMessageByID(int id) {
		return delete("id = ?", id);
	}

	public boolean deleteMessageByDeviceSN(String sn) {
		return delete("devicesn = ?", sn);
	}

	public boolean deleteMessageByDeviceSNAndChannelNum(String sn, int channelNum) {
		return delete("devicesn = ? AND channelnum = ?", sn, channelNum);
	}

	/** Drops the oldest message. */
	public boolean deleteMessageItemByFirst() {
		// On an empty table MIN(id) is NULL, nothing matches and the result is false.
		return delete("id = (SELECT MIN(id) FROM messages)");
	}

	public int getAllMessageCount() {
		return (int) DatabaseUtils.queryNumEntries(DBHelper.instance().getDB(), TABLE);
	}

	public int getMessageCountBySN(String sn) {
		return (int) DatabaseUtils.queryNumEntries(DBHelper.instance().getDB(), TABLE, "devicesn = ?", DBHelper.args(sn));
	}

	public Messages getMessageByID(int id) {
		// id is unique, so the list holds at most one entry.
		List<Messages> messages = DBHelper.instance().query(TABLE, "id = ?", null, READER, DBHelper.args(id));
		return messages.isEmpty() ? null : messages.get(0);
	}

	public List<Messages> getMessageBySN(String sn) {
		// AUTOINCREMENT ids only grow and are never reused, so sorting by id descending puts the
		// most recently inserted message first.
		return DBHelper.instance().query(TABLE, "devicesn = ?", "id DESC", READER, DBHelper.args(sn));
	}
}
