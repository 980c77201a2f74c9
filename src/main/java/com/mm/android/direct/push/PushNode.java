package com.mm.android.direct.push;

import java.util.ArrayList;

/**
 * One row of the push settings: a push type (its event name, e.g. "VideoMotion") on a channel,
 * or a group of such rows (a channel with its types).
 */
public class PushNode {
	private int mId;
	private String mTitle;
	private String mType;
	private int mChannelId;
	private boolean mChecked;
	private ArrayList<PushNode> mPushItems = new ArrayList<PushNode>();

	public PushNode() {
	}

	public PushNode(int id, String title, String type, int channelId) {
		mId = id;
		mTitle = title;
		mType = type;
		mChannelId = channelId;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	public int getChannelId() {
		return mChannelId;
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
	}

	public ArrayList<PushNode> getPushItems() {
		return mPushItems;
	}

	public void setPushItems(ArrayList<PushNode> pushItems) {
		mPushItems = pushItems;
	}
}
