package com.mm.Api;

/**
 * The recordings of a device's channel between beginTime and endTime, in seconds since the epoch.
 */
public class DirectPBCamera extends DirectBaseCamera {
	public static final String CLASS_NAME = "DirectPBCamera";

	public long beginTime;
	public long endTime;

	public DirectPBCamera() {
		className = CLASS_NAME;
	}
}
