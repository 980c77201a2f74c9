package com.mm.audiotalk;

/**
 * One audio talk session: the sound of the other side played here, this side's microphone sampled and sent, and
 * requests to the other side to record. Each call returns 0 when there is no session.
 */
public interface IAudioTalker {
	void destroy();

	int playSound();

	int stopSound();

	int requestOtherSideToStartRecord();

	int requestOtherSideToStopRecord();

	int setListener(Object listener);

	int startSampleAudio();

	int stopSampleAudio();

	int startTalk();

	int stopTalk();

	int startTransferAudio();

	int stopTransferAudio();
}
