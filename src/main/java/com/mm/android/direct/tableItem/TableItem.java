/*
 * Builds a compound row view by inflating the device_item layout into this LinearLayout and
 * keeping its content root, icon, arrow and title views. Each setter skips its work when the view
 * it needs was not found in that layout, so a layout without an id does not crash.
 */
package com.mm.android.direct.tableItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.UIUtility;

public class TableItem extends LinearLayout {

	private View mContentView;
	private ImageView mIcon;
	private ImageView mArrow;
	private TextView mTitle;

	public TableItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing this as the root attaches the inflated layout as this view's child, so the
		// findViewById lookups below search it.
		LayoutInflater.from(getContext()).inflate(R.layout.device_item, this);
		mContentView = findViewById(R.id.root);
		mIcon = (ImageView) findViewById(R.id.device_icon);
		mArrow = (ImageView) findViewById(R.id.device_arrow);
		mTitle = (TextView) findViewById(R.id.device_item_desc);

	}

	public ImageView getArrow() {
		return mArrow;
	}

	/**
	 * Sets the background and then applies fixed padding of 12, 8, 4 and 8 dp for left, top, right
	 * and bottom. Each dp value goes through UIUtility.dip2px, since a new background can replace
	 * the view's padding.
	 */
	public void setContentBackgroundRes(int resid) {
		if (mContentView == null) {
			return;
		}
		mContentView.setBackgroundResource(resid);
		int left = UIUtility.dip2px(getContext(), 12);
		int top = UIUtility.dip2px(getContext(), 8);
		int right = UIUtility.dip2px(getContext(), 4);
		int bootom = UIUtility.dip2px(getContext(), 8);
		mContentView.setPadding(left, top, right, bootom);
	}

	public void setIconBackgroundRes(int resid) {
		if (mIcon == null) {
			return;
		}
		mIcon.setBackgroundResource(resid);
	}

	public void setIconVisibility(int visibility) {
		if (mIcon == null) {
			return;
		}
		mIcon.setVisibility(visibility);
	}

	public void setArrowBackgroundRes(int resid) {
		if (mArrow == null) {
			return;
		}
		mArrow.setBackgroundResource(resid);
	}

	public void setArrowVisibility(int visibility) {
		if (mArrow == null) {
			return;
		}
		mArrow.setVisibility(visibility);
	}

	public void setTitleText(String text) {
		if (mTitle == null) {
			return;
		}
		mTitle.setText(text);
	}

	public void setTitleText(int stringid) {
		if (mTitle == null) {
			return;
		}
		// Resolves the resource id through the view's context before setting the text.
		mTitle.setText(getContext().getString(stringid));
	}
}
