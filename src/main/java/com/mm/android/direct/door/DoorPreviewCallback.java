package com.mm.android.direct.door;

/**
 * What DoorPreviewManager reports to the door preview screen: the camera left the window (and
 * whether it was recording), a recording stopped by itself, the door station hung up, its
 * automatic talk failed, and the one-second tick of the record button.
 */
public interface DoorPreviewCallback {
	void onRemoveCamera(int index, boolean wasRecording);

	void onRecordStop(int index, int reason);

	void vtoHangUp();

	void onAutoTalkFalid(long loginId);

	void onStartFlashBtn(int id);
}
