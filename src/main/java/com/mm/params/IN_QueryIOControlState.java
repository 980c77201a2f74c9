package com.mm.params;

/** An IO state query: the IO type (1 alarm inputs) and the state structs to fill, or null to count only. */
public class IN_QueryIOControlState {
	public int nEmType;
	public Object[] objects;
}
