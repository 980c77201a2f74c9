package com.mm.params;

/** A config read: the command and the channel (-1 for the whole device). */
public class IN_GetNewDevConfig {
	public int nChannelID;
	public String nStrCommand;
}
