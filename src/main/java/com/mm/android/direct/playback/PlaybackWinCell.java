/*
 * Plain state holder for one playback window. It keeps the window's record file list, current
 * position, start date and two scale values, with accessors that do no checks.
 */
package com.mm.android.direct.playback;

import com.company.NetSDK.NET_RECORDFILE_INFO;

import java.util.Date;
import java.util.List;

public class PlaybackWinCell {
	
	/**
	 * The setter stores the caller's list reference, so later changes to that list are seen here.
	 */
	private List<NET_RECORDFILE_INFO> mRecordfiles;
	
	private float mCurPos = 0;

	/**
	 * Both scales start at 1 and the position at 0 until a caller sets them.
	 */
	private int mTimeBarScale = 1;

	private Date mStartDate;
	
	private float mCurScale = 1;
	
	public float getCurPos() {
		return mCurPos;
	}

	public void setCurPos(float mCurPos) {
		this.mCurPos = mCurPos;
	}

	public List<NET_RECORDFILE_INFO> getRecordfiles() {
		return mRecordfiles;
	}

	public void setRecordfiles(List<NET_RECORDFILE_INFO> mRecordfiles) {
		this.mRecordfiles = mRecordfiles;
	}

	public int getmTimeBarScale() {
		return mTimeBarScale;
	}

	public void setmTimeBarScale(int mTimeBarScale) {
		this.mTimeBarScale = mTimeBarScale;
	}

	public Date getStartDate() {
		return mStartDate;
	}

	public void setStartDate(Date mStartDate) {
		this.mStartDate = mStartDate;
	}

	public float getmCurScale() {
		return mCurScale;
	}

	public void setmCurScale(float mCurScale) {
		this.mCurScale = mCurScale;
	}

}
