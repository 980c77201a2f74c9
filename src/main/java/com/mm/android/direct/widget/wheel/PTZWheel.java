package com.mm.android.direct.widget.wheel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.mm.android.direct.gdmssphone.R;

/**
 * The number wheels of the PTZ panel (a preset number): three digit wheels, hundreds, tens and
 * units, put into the panel's R.id.ptz_wheel group. It starts at 1.
 */
public class PTZWheel {

	private final NumberPicker mHundreds;
	private final NumberPicker mTens;
	private final NumberPicker mUnits;

	public PTZWheel(Context context, View view) {
		ViewGroup group = (ViewGroup) view.findViewById(R.id.ptz_wheel);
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
