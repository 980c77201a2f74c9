package com.mm.android.direct.alarm.box;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid layout for a RecyclerView that sits inside a ScrollView: the list is given its full height (every row
 * measured) instead of the viewport's, and the outer ScrollView does the scrolling.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

	public FullyGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		FullyLinearLayoutManager.measureAll(this, recycler, state, widthSpec, heightSpec, getSpanCount());
	}

	/** The list's size comes from onMeasure, not from a layout pass of the RecyclerView. */
	@Override
	public boolean isAutoMeasureEnabled() {
		return false;
	}

	@Override
	public boolean canScrollVertically() {
		return false;
	}
}
