package com.mm.params;

/** A config write: the command, the channel (-1 for the whole device) and the struct to write. */
public class IN_SetNewDevConfig {
	public int nChannelID;
	public String nCommand;
	public Object nCommandObject;
}
