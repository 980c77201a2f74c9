package com.mm.params;

/** A talk to stop; for a VTO also whether to hang up the call and its id. */
public class IN_StopTalkParam {
	public String mTargetID;
	public boolean mIsDisConnect;
	public boolean mIsVTO;
	public byte[] mCallId;
}
