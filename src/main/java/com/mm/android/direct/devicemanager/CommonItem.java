package com.mm.android.direct.devicemanager;

import java.io.Serializable;

/** A row of a check list: an id, its title and whether it is checked. */
public class CommonItem implements Serializable {

	private int id;
	private String title;
	private boolean checked;

	public CommonItem(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
