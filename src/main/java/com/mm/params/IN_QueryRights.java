package com.mm.params;

/** A rights query for a device user. */
public class IN_QueryRights {
	public String nUserName;
	public String right;
}
