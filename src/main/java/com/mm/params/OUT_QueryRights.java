package com.mm.params;

/** A rights query's result: -7777 when the rights could not be read. */
public class OUT_QueryRights {
	public int nErrorCode;
}
