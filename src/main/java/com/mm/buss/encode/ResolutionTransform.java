package com.mm.buss.encode;

/**
 * Resolution names and their sizes. Standard-definition sizes differ with the video standard
 * (0 PAL, 1 NTSC); a size with no name is written "width*height".
 */
public class ResolutionTransform {
	private static final String[] NAMES = { "4K", "5M", "4M", "3M", "1080P", "960P", "720P", "D1", "VGA", "HD1",
			"CIF", "QCIF" };
	private static final int[][] PAL = { { 3840, 2160 }, { 2592, 1944 }, { 2560, 1440 }, { 2048, 1536 },
			{ 1920, 1080 }, { 1280, 960 }, { 1280, 720 }, { 704, 576 }, { 640, 480 }, { 352, 576 }, { 352, 288 },
			{ 176, 144 } };
	private static final int[][] NTSC = { { 3840, 2160 }, { 2592, 1944 }, { 2560, 1440 }, { 2048, 1536 },
			{ 1920, 1080 }, { 1280, 960 }, { 1280, 720 }, { 704, 480 }, { 640, 480 }, { 352, 480 }, { 352, 240 },
			{ 176, 120 } };

	/** The resolution names, largest first. */
	static String[] names() {
		return NAMES.clone();
	}

	public static String getImageSizeStr(int width, int height) {
		for (int i = 0; i < NAMES.length; i++) {
			if (width == PAL[i][0] && height == PAL[i][1] || width == NTSC[i][0] && height == NTSC[i][1]) {
				return NAMES[i];
			}
		}
		return width + "*" + height;
	}

	/** {width, height} of a name (or "width*height"); {0, 0} for text that is neither. */
	public static int[] GetWidthHeight(String resolution, int videoStandard) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(resolution)) {
				return (videoStandard == 1 ? NTSC[i] : PAL[i]).clone();
			}
		}
		String[] size = resolution.split("\\*");
		try {
			return new int[] { Integer.parseInt(size[0]), Integer.parseInt(size[1]) };
		} catch (RuntimeException e) {
			return new int[] { 0, 0 };
		}
	}
}
