package com.mm.db;

import java.util.List;

/** The remembered live layout: the split and the channel ids that were open. */
public class MemoryChannel {

	private int splite;
	private List<Integer> channelIds;

	public int getSplite() {
		return splite;
	}

	public void setSplite(int splite) {
		this.splite = splite;
	}

	public List<Integer> getChannelIds() {
		return channelIds;
	}

	public void setChannelIds(List<Integer> channelIds) {
		this.channelIds = channelIds;
	}
}
