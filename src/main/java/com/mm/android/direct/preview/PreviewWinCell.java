package com.mm.android.direct.preview;

/**
 * Live-preview state kept for one window (the play window's "winCell" flag): whether the window's
 * device is in talk, and whether the window plays a recording (instant replay) instead of live.
 */
public class PreviewWinCell {

	private boolean mIsTalking = false;

	private boolean mIsPlayBack = false;

	public boolean isTalking() {
		return mIsTalking;
	}

	public void setTalking(boolean isTalking) {
		this.mIsTalking = isTalking;
	}

	public void setPlayBack(boolean isPlayBack) {
		this.mIsPlayBack = isPlayBack;
	}
}
