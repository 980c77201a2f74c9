package com.mm.android.direct.playbackinterface;

import com.mm.db.Channel;

import java.util.Date;

/** Plays back the channel's records between the two times. */
public interface IOpenChannel {

	void openChannel(Channel channel, Date startTime, Date endTime);
}
