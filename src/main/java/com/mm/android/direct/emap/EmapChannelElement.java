package com.mm.android.direct.emap;

import android.widget.ImageView;

/**
 * One channel icon on the e-map: its view, its place, and the channel it is bound to (-1: none yet).
 */
public class EmapChannelElement {
	public ImageView channelView;
	public WindowParam channelParam;
	public int channelId = -1;
}
