package com.mm.android.direct.playback;

import com.company.NetSDK.NET_TIME;

/**
 * One queued record query of a multi-channel open: PlaybackManager.mPlaybackQuerys holds them until the query before
 * has answered.
 */
public class PlaybackQuerys {
	public int mWinIndex;
	public int mChannelId;
	public NET_TIME mStartTime;
	public NET_TIME mEndTime;
	public int mRecordType;
	public boolean mQueryType;

	public PlaybackQuerys(int winIndex, int channelId, NET_TIME startTime, NET_TIME endTime, int recordType,
			boolean queryType) {
		mWinIndex = winIndex;
		mChannelId = channelId;
		mStartTime = startTime;
		mEndTime = endTime;
		mRecordType = recordType;
		mQueryType = queryType;
	}
}
