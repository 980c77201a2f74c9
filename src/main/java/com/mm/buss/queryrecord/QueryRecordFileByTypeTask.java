package com.mm.buss.queryrecord;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.base.BaseTask;
import com.mm.db.Channel;
import com.mm.db.Device;
import com.mm.logic.utility.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Searches the video records of a channel in a time span for a playback window. recordType is
 * the app's: -1 all, 0 normal, 1 alarm, 2 motion. Result 0 always comes with a non-empty list
 * sorted by start time; no record gives the SDK's "no record found" code.
 */
public class QueryRecordFileByTypeTask extends BaseTask {
	private static final int MAX_FILES = 1024;

	public Channel mChannel;
	private int mWindowIndex;
	private NET_TIME mStartTime;
	private NET_TIME mEndTime;
	private int mRecordType;
	private boolean mQueryType;
	private OnQueryRecordResultByTypeListener mListener;
	private List<NET_RECORDFILE_INFO> mFiles = new ArrayList<NET_RECORDFILE_INFO>();

	public interface OnQueryRecordResultByTypeListener {
		public void onQueryRecordResultByType(int result, int windowIndex, Device device, Channel channel,
				List<NET_RECORDFILE_INFO> files, int streamType, int recordType, boolean queryType);
	}

	public QueryRecordFileByTypeTask(int windowIndex, Device loginDevice, Channel channel, NET_TIME startTime,
			NET_TIME endTime, int recordType, OnQueryRecordResultByTypeListener listener, boolean queryType) {
		mWindowIndex = windowIndex;
		mLoginDevice = loginDevice;
		mChannel = channel;
		mStartTime = startTime;
		mEndTime = endTime;
		mRecordType = recordType;
		mListener = listener;
		mQueryType = queryType;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		NET_RECORDFILE_INFO[] files = new NET_RECORDFILE_INFO[MAX_FILES];
		for (int i = 0; i < files.length; i++) {
			files[i] = new NET_RECORDFILE_INFO();
		}
		Integer count = new Integer(0);
		// SDK type 0 gives every video record; each one's own type (0 normal, 1 alarm, 2 motion) picks it.
		if (!INetSDK.QueryRecordFile(loginHandle.handle, mChannel.getNum(), 0, mStartTime, mEndTime, null, files,
				count, 10000, false)) {
			return INetSDK.GetLastError();
		}
		for (int i = 0; i < count; i++) {
			if (mRecordType < 0 || files[i].nRecordFileType == mRecordType) {
				mFiles.add(files[i]);
			}
		}
		if (mFiles.isEmpty()) {
			return ErrorHelper.NET_NO_RECORD_FOUND;
		}
		Collections.sort(mFiles, new Comparator<NET_RECORDFILE_INFO>() {
			public int compare(NET_RECORDFILE_INFO a, NET_RECORDFILE_INFO b) {
				return Long.compare(TimeUtils.NetTimeToSecode(a.starttime), TimeUtils.NetTimeToSecode(b.starttime));
			}
		});
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.onQueryRecordResultByType(result, mWindowIndex, mLoginDevice, mChannel, mFiles,
					mLoginDevice.getPlaybackType(), mRecordType, mQueryType);
		}
	}
}
