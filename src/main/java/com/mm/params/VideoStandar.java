package com.mm.params;

/** The video standard of a device (PAL or NTSC), which decides the sizes of its resolution names. */
public class VideoStandar {
	public int videoStandar;
}
