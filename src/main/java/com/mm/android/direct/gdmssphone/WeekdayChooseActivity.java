/*
 * Shows the days of R.array.week_short in single- or multiple-choice mode, set by the "type"
 * extra, and ends with the pick as its result. In single mode the first tap ends the screen; in
 * multiple mode OK collects the checked positions. mIndex disables its own row in both modes.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

import java.util.ArrayList;

/**
 * Picks days of the week (indexes of R.array.week_short). Type 1 picks the day to edit: the tap
 * returns it as "channelNum", the day in "usefulDays" shows chosen. Type 3 picks the days to copy
 * day "index" to: OK returns them as "usefulDays"; day "index" itself is not offered.
 */
public class WeekdayChooseActivity extends BaseActivity {

	private ListView mListView;
	private int mIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widgets_choose_list);
		Intent intent = getIntent();
		// A missing type counts as 1; any other value, not only 3, gives multiple choice.
		final boolean single = intent.getIntExtra("type", 1) == 1;
		mIndex = intent.getIntExtra("index", -1);
		String[] week = getResources().getStringArray(R.array.week_short);
		((TextView) findViewById(R.id.widgets_choose_title)).setText(single ? R.string.widgets_choose_day
				: R.string.widgets_choose_copy_days);
		mListView = (ListView) findViewById(R.id.widgets_choose_list);
		mListView.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
		mListView.setAdapter(new ArrayAdapter<String>(this, single ? android.R.layout.simple_list_item_single_choice
				: android.R.layout.simple_list_item_multiple_choice, week) {
			@Override
			public boolean isEnabled(int position) {
				// With the default index of -1 no row is disabled.
				return position != mIndex;
			}
		});
		if (single) {
			ArrayList<Integer> days = intent.getIntegerArrayListExtra("usefulDays");
			if (days != null && !days.isEmpty()) {
				// Only the first day of the list is shown as chosen.
				mListView.setItemChecked(days.get(0), true);
			}
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent data = new Intent();
					// The tapped position, which is the day's index in week_short, comes back
					// under "channelNum".
					data.putExtra("channelNum", position);
					setResult(RESULT_OK, data);
					finish();
				}
			});
		} else {
			View ok = findViewById(R.id.widgets_choose_ok);
			ok.setVisibility(View.VISIBLE);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SparseBooleanArray checked = mListView.getCheckedItemPositions();
					ArrayList<Integer> days = new ArrayList<Integer>();
					// Days are added in ascending order.
					for (int i = 0; i < mListView.getCount(); i++) {
						// Also leaves out day mIndex, whatever its checked state.
						if (checked.get(i) && i != mIndex) {
							days.add(i);
						}
					}
					Intent data = new Intent();
					data.putIntegerArrayListExtra("usefulDays", days);
					setResult(RESULT_OK, data);
					finish();
				}
			});
		}
	}
}
