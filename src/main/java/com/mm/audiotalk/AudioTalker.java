/*
 * Wraps one native audio-talk session behind IAudioTalker. The constructor passes the target's
 * JSON description to NativeAudioTalker and keeps the handle it returns, and each later call
 * forwards that handle to the matching native function. Once destroy has set the handle to 0,
 * every operation returns 0 without reaching native code, so destroy has to be the last call.
 */
package com.mm.audiotalk;

import android.util.Log;

import com.mm.audiotalk.target.ITalkTarget;

public class AudioTalker implements IAudioTalker {

	/**
	 * Opaque native handle. A value of 0 means there is no session, either because destroy ran or
	 * because creation itself returned 0.
	 */
	private long talkHandle; // for jni
	private ITalkTarget target;

	public AudioTalker(ITalkTarget target) {
		this.target = target;

		this.talkHandle = NativeAudioTalker
				.createAudioTalker(this.target.toJsonString());
		Log.d("RTSPTalker", "target = " + this.target.toJsonString());

	}

	public void destroy() {
		NativeAudioTalker.destroyAudioTalker(this.talkHandle);
		// Zeroing the handle is what lets the guards in the other methods skip native calls once
		// the session has been freed.
		this.talkHandle = 0;
	}

	public int playSound() {
		if (talkHandle == 0)
			return 0;
		return NativeAudioTalker.playSound(talkHandle);
	}

	public int requestOtherSideToStartRecord() {
		if (talkHandle == 0)
			return 0;
		return NativeAudioTalker.requestOtherSideToStartRecord(talkHandle);
	}

	public int requestOtherSideToStopRecord() {
		if (talkHandle == 0)
			return 0;
		return NativeAudioTalker.requestOtherSideToStopRecord(talkHandle);
	}

	public int setListener(Object listener) {
		if (talkHandle == 0)
			return 0;
		return NativeAudioTalker.setListener(talkHandle, listener);
	}

	public int startSampleAudio() {
		if (talkHandle == 0)
			return 0;
		return NativeAudioTalker.startSampleAudio(talkHandle);
	}

	public int startTalk() {
		if (talkHandle == 0)
			return 0;
		return NativeAudioTalker.startTalk(this.talkHandle);
	}

	public int startTransferAudio() {
		if (talkHandle == 0)
			return 0;

		// Unlike most methods here, this one discards the native result and reports 1 whenever a
		// handle exists.
		NativeAudioTalker.startTransferAudio(this.talkHandle);

		return 1;
	}

	public int stopSampleAudio() {
		if (talkHandle == 0)
			return 0;
		return NativeAudioTalker.stopSampleAudio(talkHandle);
	}

	public int stopSound() {
		if (talkHandle == 0)
			return 0;
		return NativeAudioTalker.stopSound(talkHandle);
	}

	public int stopTalk() {
		if (talkHandle == 0)
			return 0;
		return NativeAudioTalker.stopTalk(talkHandle);
	}

	public int stopTransferAudio() {
		if (talkHandle == 0)
			return 0;
		// As in startTransferAudio, the native result is ignored and 1 is returned.
		NativeAudioTalker.stopTransferAudio(talkHandle);

		return 1;
	}

}
