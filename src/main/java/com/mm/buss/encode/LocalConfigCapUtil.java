package com.mm.buss.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.mm.params.EncodeCapOption;
import com.mm.params.EncodeCapabilities;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The encode choices the app offers, worked out on the phone from the stream config itself: the
 * compression and profile names, the video standard, and per stream the compressions,
 * resolutions, frame rates and bit-rate range.
 */
public class LocalConfigCapUtil {
	/** Compression names by CFG_VIDEO_FORMAT.emCompression. */
	public static final String[] ECNAME = { "MPEG4", "MS-MPEG4", "MPEG2", "MPEG1", "H.263", "MJPEG", "FCC-MPEG4",
			"H.264", "H.265", "SVAC" };
	/** H.264 profile names by CFG_VIDEO_FORMAT.emProfile - 1 (compression 7). */
	public static final String[] MODEPROFILE = { "H.264B", "H.264", "H.264E", "H.264H" };

	private static final String[] MAIN_TYPES = { "H.264B", "H.264", "H.264H", "H.265" };
	private static final String[] EXTRA_TYPES = { "H.264B", "H.264", "H.264H", "H.265", "MJPEG" };
	private static final String[] EXTRA_RESOLUTIONS = { "D1", "VGA", "CIF", "QCIF" };
	private static final int BIT_RATE_MIN = 32;

	/** 1 (NTSC) when a stream has an NTSC standard-definition height or more than 25 frames a second, else 0 (PAL). */
	static int getVideoStandard(CFG_ENCODE_INFO info) {
		for (CFG_VIDEOENC_OPT[] streams : new CFG_VIDEOENC_OPT[][] { info.stuMainStream, info.stuExtraStream }) {
			for (CFG_VIDEOENC_OPT stream : streams) {
				int height = stream.stuVideoFormat.nHeight;
				if (height == 480 && stream.stuVideoFormat.nWidth != 640 || height == 240 || height == 120
						|| stream.stuVideoFormat.nFrameRate > 25) {
					return 1;
				}
			}
		}
		return 0;
	}

	/** One option per stream entry; the bit-rate ceiling follows the entry's resolution. */
	static EncodeCapabilities getEncodeCaps(CFG_ENCODE_INFO info, int videoStandard) {
		EncodeCapabilities caps = new EncodeCapabilities();
		caps.mainFormat = options(info.stuMainStream, MAIN_TYPES, ResolutionTransform.names(), videoStandard);
		caps.extraFormat = options(info.stuExtraStream, EXTRA_TYPES, EXTRA_RESOLUTIONS, videoStandard);
		return caps;
	}

	private static EncodeCapOption[] options(CFG_VIDEOENC_OPT[] streams, String[] types, String[] resolutions,
			int videoStandard) {
		EncodeCapOption[] options = new EncodeCapOption[streams.length];
		for (int i = 0; i < streams.length; i++) {
			EncodeCapOption option = new EncodeCapOption();
			option.VideoCompressionTypes = new ArrayList<String>(Arrays.asList(types));
			option.VideoResolutionTypes = new ArrayList<String>(Arrays.asList(resolutions));
			option.FPSMax = videoStandard == 1 ? 30 : 25;
			option.BitRateMin = BIT_RATE_MIN;
			int pixels = streams[i].stuVideoFormat.nWidth * streams[i].stuVideoFormat.nHeight;
			option.BitRateMax = Math.max(1024, pixels / 256);
			options[i] = option;
		}
		return options;
	}
}
