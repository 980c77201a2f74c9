package com.mm.db;

import java.util.ArrayList;
import java.util.List;

/** A favourite group: a name and the ids of its channels. */
public class Group {

	int id;
	String groupName;
	List<Integer> channelIds = new ArrayList<Integer>();

	public String getGroupName() {
		return groupName;
	}

	public List<Integer> getChannelIds() {
		return channelIds;
	}
}
