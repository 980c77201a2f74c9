package com.mm.params;

/** A config write's result: the SDK error when it failed. */
public class OUT_SetNewDevConfig {
	public int nErrorCode;
}
