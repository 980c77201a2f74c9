package com.mm.android.direct.alarm.box;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical list layout for a RecyclerView that sits inside a ScrollView: the list is given its full height (every
 * row measured) instead of the viewport's, and the outer ScrollView does the scrolling.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

	public FullyLinearLayoutManager(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		measureAll(this, recycler, state, widthSpec, heightSpec, 1);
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

	/**
	 * Measures every item and sets the list's size to hold them all: rows of spanCount items, each row as high as
	 * its highest item. An exact width or height of the parent is kept.
	 */
	static void measureAll(RecyclerView.LayoutManager manager, RecyclerView.Recycler recycler,
			RecyclerView.State state, int widthSpec, int heightSpec, int spanCount) {
		int widthMode = View.MeasureSpec.getMode(widthSpec);
		int widthSize = View.MeasureSpec.getSize(widthSpec);
		int heightMode = View.MeasureSpec.getMode(heightSpec);
		int heightSize = View.MeasureSpec.getSize(heightSpec);
		int count = state.getItemCount();
		int itemWidthSpec = widthMode == View.MeasureSpec.UNSPECIFIED
				? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
				: View.MeasureSpec.makeMeasureSpec(widthSize / spanCount, View.MeasureSpec.EXACTLY);
		int height = 0;
		int rowHeight = 0;
		int maxWidth = 0;
		for (int i = 0; i < count; i++) {
			View child;
			try {
				child = recycler.getViewForPosition(i);
			} catch (IndexOutOfBoundsException e) {
				break;
			}
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			int childWidthSpec = params.width >= 0 && widthMode == View.MeasureSpec.UNSPECIFIED
					? View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY) : itemWidthSpec;
			int childHeightSpec = params.height >= 0
					? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
					: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);
			int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
			maxWidth = Math.max(maxWidth, child.getMeasuredWidth() * spanCount);
			rowHeight = Math.max(rowHeight, childHeight);
			if (i % spanCount == spanCount - 1 || i == count - 1) {
				height += rowHeight;
				rowHeight = 0;
			}
			recycler.recycleView(child);
		}
		int width = widthMode == View.MeasureSpec.EXACTLY || widthMode == View.MeasureSpec.AT_MOST && widthSize > 0
				? widthSize : maxWidth;
		height += manager.getPaddingTop() + manager.getPaddingBottom();
		if (heightMode == View.MeasureSpec.EXACTLY) {
			height = heightSize;
		}
		manager.setMeasuredDimension(width, height);
	}
}
