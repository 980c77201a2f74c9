package com.mm.android.direct.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The screen density the views size themselves by: the phone's from the start (classes read it in
 * static fields), set again by init or by a screen from its own display.
 */
public class Configure {

	public static float screenDensity = Resources.getSystem().getDisplayMetrics().density;

	public static void init(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenDensity = dm.density;
	}
}
