/*
 * Stores a live layout in memorychannel: the split as an integer and the channel ids as
 * comma-separated text, converted through DBHelper.join and DBHelper.split.
 */
package com.mm.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

/** The one remembered live layout. */
public class MemoryChannelManager {

	private static final String TABLE = "memorychannel";

	private static final MemoryChannelManager sInstance = new MemoryChannelManager();

	private static final DBHelper.Reader<MemoryChannel> READER = new DBHelper.Reader<MemoryChannel>() {
		@Override
		MemoryChannel read(Cursor c) {
			MemoryChannel memory = new MemoryChannel();
			memory.setSplite(DBHelper.getInt(c, "split"));
			memory.setChannelIds(DBHelper.split(DBHelper.getString(c, "channelids")));
			return memory;
		}
	};

	public static MemoryChannelManager instance() {
		return sInstance;
	}

	private static ContentValues values(MemoryChannel memory) {
		ContentValues values = new ContentValues();
		values.put("split", memory.getSplite());
		values.put("channelids", DBHelper.join(memory.getChannelIds()));
		return values;
	}

	/** The saved layout, or null when none was saved. */
	public MemoryChannel getMemoryChannel() {
		// All rows are read in id order and the lowest id wins. addMemoryChannel inserts without
		// checking, so only that row is ever returned.
		List<MemoryChannel> list = DBHelper.instance().query(TABLE, null, "id", READER);
		return list.isEmpty() ? null : list.get(0);
	}

	public boolean addMemoryChannel(MemoryChannel memory) {
		return DBHelper.instance().getDB().insert(TABLE, null, values(memory)) != -1;
	}

	public boolean upDateMemoryChannel(MemoryChannel memory) {
		// There is no where clause, so every row is overwritten. The result is false on an empty
		// table; a first save has to go through addMemoryChannel.
		return DBHelper.instance().getDB().update(TABLE, values(memory), null, null) > 0;
	}
}
