/*
 * Shows a titled single-choice list built from the launching intent's extras and finishes as soon
 * as a row is tapped. onCreate reads every extra once; the click listener keeps the same final
 * intent so it can copy "eventId" into the result it builds. Only the first entry of
 * "item_selected_ids" is used, as a list position.
 */
package com.mm.android.direct.commonSpinner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

import java.util.ArrayList;

/**
 * Picks one of "item_titles", the one in "item_selected_ids" shown chosen. The tap returns the
 * request's "eventId" and the picked place as the one entry of "item_selected_ids".
 */
public class CommonSpinnerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widgets_choose_list);
		final Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		if (title != null) {
			((TextView) findViewById(R.id.widgets_choose_title)).setText(title);
		}
		// With no titles the adapter gets an empty list rather than null, so the screen opens
		// showing no rows.
		ArrayList<String> items = intent.getStringArrayListExtra("item_titles");
		if (items == null) {
			items = new ArrayList<String>();
		}
		ListView list = (ListView) findViewById(R.id.widgets_choose_list);
		// Single choice mode is what lets setItemChecked below draw one row as chosen.
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, items));
		ArrayList<Integer> selected = intent.getIntegerArrayListExtra("item_selected_ids");
		if (selected != null && !selected.isEmpty()) {
			// The first id is taken as a row position; a position outside the list is not checked
			// here.
			list.setItemChecked(selected.get(0), true);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<Integer> picked = new ArrayList<Integer>();
				picked.add(position);
				Intent data = new Intent();
				// The request's eventId is echoed back unchanged, 0 when the request carried none.
				data.putExtra("eventId", intent.getIntExtra("eventId", 0));
				// The result is always a one-entry list, e.g. tapping the third row returns [2].
				data.putIntegerArrayListExtra("item_selected_ids", picked);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
