package com.mm.android.direct.utility;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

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

	// preview: tap guard, enabling a control
	/** Two taps closer than this count as one. */
	private static final long FAST_DOUBLE_CLICK_INTERVAL = 500;
	private static long sLastClickTime;

	/** True when the previous tap was less than half a second ago: the caller ignores this one. */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long interval = time - sLastClickTime;
		if (0 <= interval && interval < FAST_DOUBLE_CLICK_INTERVAL) {
			return true;
		}
		sLastClickTime = time;
		return false;
	}

	/** Enables or disables the control, and dims it while it is disabled. */
	public static void setEnabled(View view, boolean enabled) {
		view.setEnabled(enabled);
		view.setAlpha(enabled ? 1.0f : 0.4f);
	}
}
