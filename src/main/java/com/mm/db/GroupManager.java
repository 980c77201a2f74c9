package com.mm.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

/** The favourite groups of channels. */
public class GroupManager {

	private static final String TABLE = "groupinfo";

	private static final GroupManager sInstance = new GroupManager();

	private static final DBHelper.Reader<Group> READER = new DBHelper.Reader<Group>() {
		@Override
		Group read(Cursor c) {
			Group group = new Group();
			group.id = DBHelper.getInt(c, "id");
			group.groupName = DBHelper.getString(c, "name");
			group.channelIds = DBHelper.split(DBHelper.getString(c, "channelids"));
			return group;
		}
	};

	public static GroupManager instance() {
		return sInstance;
	}

	public List<Group> getAllGroups() {
		return DBHelper.instance().query(TABLE, null, "id", READER);
	}

	/**
	 * Adds the channels the group does not hold yet, to the stored group and to the given object,
	 * which the favourite list keeps showing.
	 */
	public boolean addChannelsToGroup(Group group, List<Integer> channelIds) {
		for (Integer id : channelIds) {
			if (!group.channelIds.contains(id)) {
				group.channelIds.add(id);
			}
		}
		ContentValues values = new ContentValues();
		values.put("channelids", DBHelper.join(group.channelIds));
		return DBHelper.instance().getDB().update(TABLE, values, "id = ?", DBHelper.args(group.id)) > 0;
	}

	/** Stores a new group with the channels; false when it could not be stored. */
	public boolean addGroup(String name, List<Integer> channelIds) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("channelids", DBHelper.join(channelIds));
		return DBHelper.instance().getDB().insert(TABLE, null, values) != -1;
	}
}
