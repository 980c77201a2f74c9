package com.mm.Api;

/**
 * The live stream of a device's channel.
 */
public class DirectRTCamera extends DirectBaseCamera {
	public static final String CLASS_NAME = "DirectRTCamera";

	public DirectRTCamera() {
		className = CLASS_NAME;
	}
}
