package com.mm.buss.talk;

import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.company.NetSDK.INetSDK;
import com.mm.audiotalk.AudioTalker;
import com.mm.audiotalk.IAudioTalker;
import com.mm.audiotalk.target.ITalkTarget;

/**
 * The talk session with a device over the SDK, one at a time. Its sound (the device's played here, the
 * microphone's sent) goes through an audio talker on the SDK's talk; the door screen stops and restarts
 * the microphone with start/stopSampleAudio.
 */
public class TalkServer {
	private static TalkServer mServer;
	private long mTalkHandle;
	private IAudioTalker mAudioTalker;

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
		final String target = "{\"talkHandle\":" + talkHandle + "}";
		mAudioTalker = new AudioTalker(new ITalkTarget() {
			public String toJsonString() {
				return target;
			}
		});
		mAudioTalker.startTalk();
		return 0;
	}

	/** Ends the talk; 0, or the SDK's error. */
	public synchronized int stopTalk() {
		if (mAudioTalker != null) {
			mAudioTalker.stopTalk();
			mAudioTalker.destroy();
			mAudioTalker = null;
		}
		boolean stopped = INetSDK.StopTalkEx(mTalkHandle);
		mTalkHandle = 0;
		return stopped ? 0 : INetSDK.GetLastError();
	}

	/** Sends the microphone again during the talk; 1, or 0 without a talk. */
	public synchronized int startSampleAudio() {
		return mAudioTalker == null ? 0 : mAudioTalker.startSampleAudio();
	}

	/** Mutes the microphone; the talk and the device's sound go on. 1, or 0 without a talk. */
	public synchronized int stopSampleAudio() {
		return mAudioTalker == null ? 0 : mAudioTalker.stopSampleAudio();
	}
}
