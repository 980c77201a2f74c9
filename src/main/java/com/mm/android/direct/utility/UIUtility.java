package com.mm.android.direct.utility;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Helpers of the screens. checkInit runs at the app's start and again in each screen before its views are built.
 */
public class UIUtility {
	/** The screen the app runs on (size and density), as of the last checkInit. */
	private static DisplayMetrics sMetrics;

	/** Reads the screen metrics of the context: the app's at start, then each screen's (it may have turned). */
	public static void checkInit(Context context) {
		sMetrics = context.getResources().getDisplayMetrics();
	}

	// widgets: sizes of the shared widgets
	/** Dips to pixels at the screen's density, rounded. */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	// devices: the name check of the device manager and remote-config screens
	/**
	 * Whether a name may go to the device and the list: not one of the characters that the
	 * device's config strings can't hold (& : ; " '), as the password checks refuse them.
	 */
	public static boolean stringFilter(String str) {
		if (str == null) {
			return true;
		}
		return !(str.contains("&") || str.contains(":") || str.contains(";") || str.contains("\"") || str.contains("'"));
	}
}
