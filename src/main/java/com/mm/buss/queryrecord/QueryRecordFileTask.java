package com.mm.buss.queryrecord;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.mm.db.Device;

import java.util.List;

/**
 * The record search by channel number. Nothing starts it; PlaybackManager implements its listener,
 * which is all the code uses of it. QueryRecordFileByTypeTask is the search the app runs.
 */
public class QueryRecordFileTask {

	public interface OnQueryRecordResultListener {
		public void onQueryRecordResult(int result, int windowIndex, Device device, int recordType, int channel,
				List<NET_RECORDFILE_INFO> files, int streamType);
	}
}
