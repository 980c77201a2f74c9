package com.mm.params;

/** How many IOs of the queried type the device has. */
public class OUT_QueryIOControl {
	public int nIOCount;
}
