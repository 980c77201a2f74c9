package com.mm.android.direct.widget;

import android.app.Activity;
import android.util.DisplayMetrics;

/** The screen density the views size themselves by; set by init (or by a screen) before first use. */
public class Configure {

	public static float screenDensity = 1.0f;

	public static void init(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenDensity = dm.density;
	}
}
