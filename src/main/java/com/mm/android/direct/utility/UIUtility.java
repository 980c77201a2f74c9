package com.mm.android.direct.utility;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.mm.android.direct.gdmssphone.R;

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

	// devices: members the device manager and remote-config screens call
	/** Dims a disabled button: set on the view, it draws at 40% and stays so until cleared. */
	public static Animation changeAlpha() {
		AlphaAnimation animation = new AlphaAnimation(0.4f, 0.4f);
		animation.setDuration(0);
		animation.setFillAfter(true);
		return animation;
	}

	/** The edition this build is ("lite" drops the remote-config entries, "plus" adds the push view time). */
	public static String getVersion(Context context) {
		return context.getString(R.string.version_type);
	}

	/**
	 * Whether a name may go to the device and the list: not one of the characters that the
	 * device's config strings can't hold (&amp; : ; " '), as the password checks refuse them.
	 */
	public static boolean stringFilter(String str) {
		if (str == null) {
			return true;
		}
		return !(str.contains("&") || str.contains(":") || str.contains(";") || str.contains("\"") || str.contains("'"));
	}
}
