/*
 * Maps pushs rows to PushItem beans. The deviceId column fills the bean's did, and timeEnd is read
 * as a long. Lookups go through DBHelper.query sorted by id; counts, inserts and deletes use the
 * shared connection directly.
 */
package com.mm.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.List;

/** The push subscriptions (table pushs) per device and channel. */
public class PushManager {

	private static final String TABLE = "pushs";

	private static final PushManager sInstance = new PushManager();

	private static final DBHelper.Reader<PushItem> READER = new DBHelper.Reader<PushItem>() {
		@Override
		PushItem read(Cursor c) {
			PushItem item = new PushItem(DBHelper.getInt(c, "channelId"), DBHelper.getInt(c, "deviceId"),
					DBHelper.getString(c, "uid"), DBHelper.getString(c, "type"), DBHelper.getInt(c, "pushType"),
					c.getLong(c.getColumnIndexOrThrow("timeEnd")));
			item.id = DBHelper.getInt(c, "id");
			return item;
		}
	};

	public static PushManager instance() {
		return sInstance;
	}

	public List<PushItem> getPushItemsByDid(int did) {
		return DBHelper.instance().query(TABLE, "deviceId = ?", "id", READER, DBHelper.args(did));
	}

	/**
	 * Inserts don't check for duplicates, so several rows may match. The one with the lowest id is
	 * returned, or null when none match.
	 */
	public PushItem getPushItemByChannelIDAndType(int channelId, String type) {
		List<PushItem> items = DBHelper.instance().query(TABLE, "channelId = ? AND type = ?", "id", READER,
				DBHelper.args(channelId, type));
		return items.isEmpty() ? null : items.get(0);
	}

	/**
	 * id is not written, so the row gets an AUTOINCREMENT id while the passed bean keeps id 0.
	 */
	public boolean insertPushItem(PushItem item) {
		ContentValues values = new ContentValues();
		values.put("channelId", item.channelId);
		values.put("deviceId", item.did);
		values.put("uid", item.uid);
		values.put("type", item.type);
		values.put("pushType", item.pushType);
		values.put("timeEnd", item.timeEnd);
		return DBHelper.instance().getDB().insert(TABLE, null, values) != -1;
	}

	/**
	 * Removes this event type for every channel of the device, not just one channel.
	 */
	public boolean delPushByType(int did, String type) {
		return DBHelper.instance().getDB().delete(TABLE, "deviceId = ? AND type = ?", DBHelper.args(did, type)) > 0;
	}

	/**
	 * Any single row for the device, of any type or channel, counts as subscribed.
	 */
	public boolean isDeviceSubscribed(int did) {
		return DatabaseUtils.queryNumEntries(DBHelper.instance().getDB(), TABLE, "deviceId = ?", DBHelper.args(did)) > 0;
	}
}
