package com.mm.android.direct.utility;

import android.content.Context;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.regex.Pattern;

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
	/** Enables or disables the control, and dims it while it is disabled. */
	public static void setEnabled(View view, boolean enabled) {
		view.setEnabled(enabled);
		view.setAlpha(enabled ? 1.0f : 0.4f);
	}

	// alarm: stringFilter, isFastClick (isFastDoubleClick shared with preview)
	/** Characters a name may not hold (quotes, slashes, shell and markup signs): they break the stored or sent text. */
	private static final Pattern NAME_FORBIDDEN = Pattern.compile("[\\\\/:*?\"'<>|&%#^~`$]");
	/** When the last tap that isFastClick or isFastDoubleClick let through happened (uptime, ms). */
	private static long sLastClickTime = Long.MIN_VALUE / 2;

	/** True when the name holds none of the forbidden characters, so it may be saved. */
	public static boolean stringFilter(String str) {
		return str != null && !NAME_FORBIDDEN.matcher(str).find();
	}

	/** True for a tap within 500 ms of the last one let through: the caller drops it. */
	public static boolean isFastClick() {
		return isClickWithin(500);
	}

	/** True when the previous tap was less than half a second ago: the caller ignores this one. */
	public static boolean isFastDoubleClick() {
		return isClickWithin(500);
	}

	private static synchronized boolean isClickWithin(long interval) {
		long now = SystemClock.uptimeMillis();
		if (now - sLastClickTime < interval) {
			return true;
		}
		sLastClickTime = now;
		return false;
	}
}
