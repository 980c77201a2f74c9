package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

/**
 * Picks a number of seconds between "min" and "max", starting at "delay"; OK returns it as
 * "delay". "configTitle", when given, names what is set.
 */
public class DelaySettingActivity extends BaseActivity {

	private NumberPicker mPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widgets_delay_setting);
		Intent intent = getIntent();
		int min = intent.getIntExtra("min", 0);
		int max = intent.getIntExtra("max", min);
		int delay = intent.getIntExtra("delay", min);
		String title = intent.getStringExtra("configTitle");
		if (title != null) {
			((TextView) findViewById(R.id.widgets_delay_title)).setText(title);
		}
		mPicker = (NumberPicker) findViewById(R.id.widgets_delay_picker);
		mPicker.setMinValue(min);
		mPicker.setMaxValue(Math.max(min, max));
		// Wrapping off first, so a delay outside [min, max] is held at the nearer end, not wrapped.
		mPicker.setWrapSelectorWheel(false);
		mPicker.setValue(delay);
		findViewById(R.id.widgets_delay_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("delay", mPicker.getValue());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
