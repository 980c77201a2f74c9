package com.mm.params;

/** What a channel can encode, per main and extra stream. */
public class EncodeCapabilities {
	public EncodeCapOption[] mainFormat;
	public EncodeCapOption[] extraFormat;
}
