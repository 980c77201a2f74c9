package com.mm.db;

import java.io.Serializable;

/** An alarm output of a device; state is the on/off state or the trigger mode. */
public class AlarmChannel implements Serializable {

	int num;
	int state;
	String name;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getName() {
		return name;
	}
}
