/*
 * Fills a single- or multi-choice ListView from "channelNames" (an empty list when the extra is
 * missing) and checks in advance the "usefulChannel" positions that fall inside the list. In
 * single mode a tap returns at once. In multi mode the OK button is shown and collects the checked
 * rows through getCheckedPositions. A missing "type" counts as single.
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
import java.util.List;

/**
 * Picks channels by their place in "channelNames". Type 100 picks one: the tap returns it as
 * "channelNum". Any other type picks several: OK returns them as "usefulChannel" (int[]).
 * "usefulChannel" in the request holds the channels chosen so far.
 */
public class ChannelChooseActivity extends BaseActivity {

	/** The type that picks one channel. */
	private static final int TYPE_SINGLE = 100;

	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widgets_choose_list);
		Intent intent = getIntent();
		// A request without "type" falls back to 100 and so picks one channel.
		final boolean single = intent.getIntExtra("type", TYPE_SINGLE) == TYPE_SINGLE;
		String[] names = intent.getStringArrayExtra("channelNames");
		int[] chosen = intent.getIntArrayExtra("usefulChannel");
		List<String> items = new ArrayList<String>();
		if (names != null) {
			for (String name : names) {
				items.add(name);
			}
		}
		((TextView) findViewById(R.id.widgets_choose_title)).setText(R.string.widgets_choose_channel);
		mListView = (ListView) findViewById(R.id.widgets_choose_list);
		mListView.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
		mListView.setAdapter(new ArrayAdapter<String>(this, single ? android.R.layout.simple_list_item_single_choice
				: android.R.layout.simple_list_item_multiple_choice, items));
		if (chosen != null) {
			for (int channel : chosen) {
				// Out-of-range entries are skipped. With 4 names, for example, -1 and 4 are
				// ignored and 0 to 3 are checked.
				if (channel >= 0 && channel < items.size()) {
					// In single mode each call replaces the earlier check, so only the last valid
					// entry stays checked.
					mListView.setItemChecked(channel, true);
				}
			}
		}
		if (single) {
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent data = new Intent();
					// The position is the index into "channelNames", not a channel number stored
					// elsewhere.
					data.putExtra("channelNum", position);
					setResult(RESULT_OK, data);
					finish();
				}
			});
		} else {
			View ok = findViewById(R.id.widgets_choose_ok);
			// The OK button is made visible only in multi mode.
			ok.setVisibility(View.VISIBLE);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra("usefulChannel", getCheckedPositions());
					setResult(RESULT_OK, data);
					finish();
				}
			});
		}
	}

	/**
	 * Scans every row, because getCheckedItemPositions can keep false entries for rows that were
	 * unchecked. With 5 rows and rows 1 and 3 checked, the result is {1, 3}, in ascending order.
	 */
	private int[] getCheckedPositions() {
		SparseBooleanArray checked = mListView.getCheckedItemPositions();
		List<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < mListView.getCount(); i++) {
			if (checked.get(i)) {
				positions.add(i);
			}
		}
		// The result extra is an int[], so the boxed positions are copied out one by one.
		int[] out = new int[positions.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = positions.get(i);
		}
		return out;
	}
}
