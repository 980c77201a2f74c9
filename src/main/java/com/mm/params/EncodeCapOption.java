package com.mm.params;

import java.util.List;

/** One stream format a device can encode: bit-rate and frame-rate limits, compression and resolution names. */
public class EncodeCapOption {
	public int BitRateMax;
	public int BitRateMin;
	public int FPSMax;
	public List<String> VideoCompressionTypes;
	public List<String> VideoResolutionTypes;
}
