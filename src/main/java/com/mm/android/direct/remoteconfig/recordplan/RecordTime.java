/*
 * Groups the normal, motion and alarm time ranges of one schedule entry; RecordScheduleView draws
 * only the normal and motion ranges.
 */
package com.mm.android.direct.remoteconfig.recordplan;

import com.mm.android.direct.remoteconfig.common.SetTime;

class RecordTime {
	SetTime normalTime;
	SetTime motionTime;
	SetTime alarmTime;

	public RecordTime(SetTime normal, SetTime motion, SetTime alarm) {
		normalTime = normal;
		motionTime = motion;
		alarmTime = alarm;
	}
}
