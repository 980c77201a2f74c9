/*
 * Lists the week's detection periods from the "time" extra. Each row's check box writes a mask of
 * "1" or "0" back into mTimes, and tapping a row's text sends that period's text to
 * DateSettingActivity for editing. mTimes is the one list shared by the adapter, setMask,
 * onActivityResult and the OK button. Every change is made to it in place, so OK returns it whole.
 * A row's position serves as its index in mTimes and as the "index" sent to and back from the
 * editor.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

import java.util.ArrayList;

/**
 * The week's detection periods: "time" holds six per day, Monday first, each as
 * "mask HH:MM:SS-HH:MM:SS" (mask 0: off). A period is switched on and off by its check box and
 * edited in DateSettingActivity; OK returns the list in the same order and form as "time".
 */
public class DetectShowActivity extends BaseActivity {

	/** Periods per day. */
	private static final int PERIODS = 6;

	/**
	 * Request code of the period editor; onActivityResult applies a result only when it carries
	 * this code.
	 */
	private static final int EDIT_PERIOD = 1;

	private ArrayList<String> mTimes;
	private String[] mWeek;
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widgets_choose_list);
		mTimes = getIntent().getStringArrayListExtra("time");
		// Without the extra the list starts empty, so nothing is shown and OK returns an empty
		// list.
		if (mTimes == null) {
			mTimes = new ArrayList<String>();
		}
		mWeek = getResources().getStringArray(R.array.week_short);
		((TextView) findViewById(R.id.widgets_choose_title)).setText(R.string.widgets_detect_title);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mTimes.size();
			}

			@Override
			public Object getItem(int position) {
				return mTimes.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.widgets_detect_item, parent, false);
				}
				// Each entry is expected to hold a space: parts[0] is the mask and parts[1] the
				// period text.
				String[] parts = mTimes.get(position).split(" ");
				CheckBox check = (CheckBox) convertView.findViewById(R.id.widgets_detect_check);
				// The mask is written from a click listener, which fires only on a tap, so setting
				// the state of a recycled row while binding it never writes back into mTimes.
				check.setOnCheckedChangeListener(null);
				check.setChecked(!"0".equals(parts[0]));
				check.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any mask other than "0" shows as checked, but a tap rewrites it as
						// exactly "1" or "0". A mask of "3" turned off and on again therefore
						// comes back as "1".
						setMask(position, ((CheckBox) v).isChecked() ? "1" : "0");
					}
				});
				TextView text = (TextView) convertView.findViewById(R.id.widgets_detect_text);
				// Example: position 13 shows the day at index 13 / 6 = 2 of week_short, period 13
				// % 6 + 1 = 2. The modulo keeps the day index inside the array when there are more
				// rows than days.
				text.setText(mWeek[(position / PERIODS) % mWeek.length] + " " + (position % PERIODS + 1) + "   "
						+ parts[1]);
				text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DetectShowActivity.this, DateSettingActivity.class);
						intent.putExtra("index", position);
						// Only the period text is sent; the mask stays here and is joined back
						// onto the edited text on return.
						intent.putExtra("time", mTimes.get(position).split(" ")[1]);
						startActivityForResult(intent, EDIT_PERIOD);
					}
				});
				return convertView;
			}
		};
		((ListView) findViewById(R.id.widgets_choose_list)).setAdapter(mAdapter);
		View ok = findViewById(R.id.widgets_choose_ok);
		ok.setVisibility(View.VISIBLE);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putStringArrayListExtra("time", mTimes);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void setMask(int position, String mask) {
		mTimes.set(position, mask + " " + mTimes.get(position).split(" ")[1]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == EDIT_PERIOD && resultCode == RESULT_OK && data != null) {
			// If the editor leaves out "index", the first period is the one changed.
			int index = data.getIntExtra("index", 0);
			// Keeps the row's mask and replaces only its period text. The list is refreshed
			// because the change came from another screen, whereas setMask needs no refresh since
			// its check box already shows the new state.
			mTimes.set(index, mTimes.get(index).split(" ")[0] + " " + data.getStringExtra("time"));
			mAdapter.notifyDataSetChanged();
		}
	}
}
