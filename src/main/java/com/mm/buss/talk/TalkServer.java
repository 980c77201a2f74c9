package com.mm.buss.talk;

import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.company.NetSDK.INetSDK;

/**
 * The talk session with a device over the SDK, one at a time. The sound (microphone sampling, the
 * door screen's start/stopSampleAudio) belongs to the audio talker, which is not written yet.
 */
public class TalkServer {
	private static TalkServer mServer;
	private long mTalkHandle;

	public static synchronized TalkServer instance() {
		if (mServer == null) {
			mServer = new TalkServer();
		}
		return mServer;
	}

	/**
	 * Starts a talk with the whole device on the login; an intercom call (isVTO) reports its call
	 * states to callState. 0, or the SDK's error.
	 */
	public synchronized int startTalk(long loginHandle, boolean isVTO, CB_fVTPCallStateCallBack callState) {
		long talkHandle = INetSDK.StartTalkEx(loginHandle, -1, isVTO, callState);
		if (talkHandle == 0) {
			return INetSDK.GetLastError();
		}
		mTalkHandle = talkHandle;
		return 0;
	}

	/** Ends the talk; 0, or the SDK's error. */
	public synchronized int stopTalk() {
		boolean stopped = INetSDK.StopTalkEx(mTalkHandle);
		mTalkHandle = 0;
		return stopped ? 0 : INetSDK.GetLastError();
	}
}
