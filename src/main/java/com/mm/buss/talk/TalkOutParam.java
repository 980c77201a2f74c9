package com.mm.buss.talk;

/** What a talk start reports besides its result: the login's or the SDK's error code (0 = none). */
public class TalkOutParam {
	public int errorCode;
}
