package com.mm.android.direct.widget.wheel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * The number wheels of the PTZ panel (a preset number): a row of three digit wheels, hundreds, tens
 * and units, put on top of the panel's view. It starts at 1.
 */
public class PTZWheel {

	private final NumberPicker mHundreds;
	private final NumberPicker mTens;
	private final NumberPicker mUnits;

	public PTZWheel(Context context, View view) {
		LinearLayout group = new LinearLayout(context);
		group.setOrientation(LinearLayout.HORIZONTAL);
		((ViewGroup) view).addView(group, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mHundreds = addWheel(context, group, 2);
		mTens = addWheel(context, group, 9);
		mUnits = addWheel(context, group, 9);
		mUnits.setValue(1);
	}

	private static NumberPicker addWheel(Context context, ViewGroup group, int max) {
		NumberPicker wheel = new NumberPicker(context);
		wheel.setMinValue(0);
		wheel.setMaxValue(max);
		wheel.setWrapSelectorWheel(true);
		wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		group.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	/** The number the wheels show. */
	public int getCurrentNum() {
		return mHundreds.getValue() * 100 + mTens.getValue() * 10 + mUnits.getValue();
	}
}
