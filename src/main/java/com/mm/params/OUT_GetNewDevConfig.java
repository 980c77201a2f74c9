package com.mm.params;

/** A config read's result: outData is the struct the caller passes in to be filled; nErrorCode the SDK error. */
public class OUT_GetNewDevConfig {
	public Object outData;
	public int nErrorCode;
}
