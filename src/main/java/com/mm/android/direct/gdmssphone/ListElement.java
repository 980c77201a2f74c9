package com.mm.android.direct.gdmssphone;

/**
 * One row of a device/channel tree: a device or group (it has children) or a channel (it has a
 * parent), with its level, whether it is expanded, online and favourite flags and how much of it is
 * selected.
 */
public class ListElement {

	/** How much of a row is chosen: a device row is half selected when some of its channels are. */
	public enum SELECT_STATE {
		NO_SELECTED, HALF_SELECTED, ALL_SELECTED
	}

	private int id;
	private int num;
	private String name;
	private boolean mhasParent;
	private boolean mhasChild;
	private int parent;
	private String parentName;
	private int level;
	private boolean expanded;
	private int isOnline;
	private int isFavorite;
	private int groupId;
	private SELECT_STATE selectState = SELECT_STATE.NO_SELECTED;
	/** The window the channel plays in, -1 when it plays in none. */
	public int previewNum = -1;

	public ListElement(int id, int num, String name, boolean mhasParent, boolean mhasChild, int parent,
			String parentName, int level, boolean expanded, int isOnline, int isFavorite, int groupId) {
		this.id = id;
		this.num = num;
		this.name = name;
		this.mhasParent = mhasParent;
		this.mhasChild = mhasChild;
		this.parent = parent;
		this.parentName = parentName;
		this.level = level;
		this.expanded = expanded;
		this.isOnline = isOnline;
		this.isFavorite = isFavorite;
		this.groupId = groupId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isMhasParent() {
		return mhasParent;
	}

	public void setMhasParent(boolean mhasParent) {
		this.mhasParent = mhasParent;
	}

	public boolean isMhasChild() {
		return mhasChild;
	}

	public void setMhasChild(boolean mhasChild) {
		this.mhasChild = mhasChild;
	}

	public int getParent() {
		return parent;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}

	public String getParentName() {
		return parentName;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public int getIsOnline() {
		return isOnline;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public int getGroupId() {
		return groupId;
	}

	public SELECT_STATE getSelectState() {
		return selectState;
	}

	public void setSelectState(SELECT_STATE selectState) {
		this.selectState = selectState;
	}

	public void setPreviewNum(int previewNum) {
		this.previewNum = previewNum;
	}
}
