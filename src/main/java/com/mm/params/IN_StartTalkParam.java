package com.mm.params;

import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.mm.db.Device;

/** A talk to start: the window index (-1 device talk), the device, VTO call details and the call-state callback. */
public class IN_StartTalkParam {
	public int mIndex;
	public Device mLoginDevice;
	public boolean mIsVTO;
	public boolean mTalkWithChannel;
	public byte[] mCallID;
	public String mTargetID;
	public CB_fVTPCallStateCallBack mCallStateCallBack;
}
