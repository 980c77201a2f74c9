/*
 * A LinearLayout page indicator with two children: a row of image dots with the first one
 * highlighted, and a text view that shows "current/total". After construction only the dot row is
 * visible. setCurrentTip hides the dots and shows the text instead. Drawables, margin, text color
 * and text size come from the PageTips styled attributes, with built-in defaults.
 */
package com.mm.android.direct.widget.pageTips;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.UIUtility;

public class PageTips extends LinearLayout {

	private int mTipsDrawableH;
	private int mTipsDrawableN;
	private float mTextSize;
	private ImageView[] mTipsItems;
	private LinearLayout mTipsLayout;
	private TextView mTextLayout;
	private Context mContext;
	/**
	 * Read once in the constructor to size mTipsItems, giving 8 dot views by default.
	 */
	private int mMaxCountInDrawType = 8;

	public PageTips(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.PageTips);
		// Attributes are read by their position in the styleable array. -1 marks an unset
		// reference, in which case the bundled selected and normal drawables are used.
		this.mTipsDrawableH = array.getResourceId(0, -1);
		if (this.mTipsDrawableH == -1) {
			this.mTipsDrawableH = R.drawable.livepreview_body_selected_h;
		}
		this.mTipsDrawableN = array.getResourceId(1, -1);
		if (this.mTipsDrawableN == -1) {
			this.mTipsDrawableN = R.drawable.livepreview_body_selected_n;
		}
		// Defaults are a 5 px dot margin, opaque black text (-16777216 is Color.BLACK) and a 10 px
		// text size.
		int margin = (int) array.getDimension(4, 5.0F);
		int textColor = array.getColor(2, -16777216);
		this.mTextSize = array.getDimension(3, 10.0F);
		array.recycle();
		this.mTipsItems = new ImageView[this.mMaxCountInDrawType];
		this.mTipsLayout = new LinearLayout(this.mContext);
		this.mTipsLayout.setOrientation(HORIZONTAL);
		this.mTipsLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams innerLayoutParams = new LinearLayout.LayoutParams(-1, -1);
		this.mTipsLayout.setLayoutParams(innerLayoutParams);
		// Only the first dot gets the highlighted drawable and stays visible. The others get the
		// normal drawable and are hidden, since 8 is View.GONE.
		for (int i = 0; i < this.mTipsItems.length; i++) {
			ImageView imageView = new ImageView(this.mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
			params.setMargins(margin, 0, margin, 0);
			imageView.setLayoutParams(params);
			this.mTipsItems[i] = imageView;
			if (i == 0) {
				this.mTipsItems[i].setImageResource(this.mTipsDrawableH);
			} else {
				this.mTipsItems[i].setImageResource(this.mTipsDrawableN);
				this.mTipsItems[i].setVisibility(8);
			}
			this.mTipsLayout.addView(imageView);
		}
		this.mTextLayout = new TextView(this.mContext);
		this.mTextLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1,-1);
		this.mTextLayout.setLayoutParams(layoutParams);
		this.mTextLayout.setTextColor(textColor);
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel value returned by
		// getDimension.
		this.mTextLayout.setTextSize(0, this.mTextSize);
		addView(this.mTipsLayout);
		addView(this.mTextLayout);
		this.mTipsLayout.setVisibility(VISIBLE);
		this.mTextLayout.setVisibility(GONE);
	}

	public int getViewHeight() {

		Paint paint = new Paint();
		paint.setTextSize(this.mTextSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// For example, a descent minus ascent of 11.3 px rounds up to 12, and the result is 12
		// plus UIUtility.dip2px(5) added twice.
		int texthight = (int)(Math.ceil(fm.descent - fm.ascent));
		return UIUtility.dip2px(mContext, 5.0F)+UIUtility.dip2px(mContext, 5.0F)+texthight;
	}
	public void setTipsPadding(int left, int top, int right, int bottom) {
		setPadding(UIUtility.dip2px(this.mContext, left), UIUtility.dip2px(this.mContext, top), UIUtility.dip2px(this.mContext, right),UIUtility.dip2px(this.mContext, bottom));
	}

	public void setMaxConntInDrawType(int num) {
		this.mMaxCountInDrawType = num;
	}

	public void setTipsBgRes(int tipsBgNResId, int tipsBgHResId) {
		this.mTipsDrawableH = tipsBgHResId;
		this.mTipsDrawableN = tipsBgNResId;
		for (int i = 0; i < this.mTipsItems.length; i++) {
			// Re-applies the constructor's rule: index 0 gets the highlighted drawable and the
			// rest get the normal one. Visibility is left unchanged.
			this.mTipsItems[i].setImageResource(i == 0 ? this.mTipsDrawableH : this.mTipsDrawableN);
		}
	}

	public void setTextColor(int textColor) {
		if (this.mTextLayout != null)
			this.mTextLayout.setTextColor(textColor);
	}

	public void setTextSize(int textSize) {
		// The single-argument TextView.setTextSize treats the value as scaled pixels, unlike the
		// raw-pixel size set in the constructor.
		if (this.mTextLayout != null)
			this.mTextLayout.setTextSize(textSize);
	}

	/**
	 * Background alpha 0 in full screen makes this view's background transparent, and 255 makes it
	 * opaque. The text then reads, for example, "3/8" for curentItem 3 and totalItems 8.
	 */
	public void setCurrentTip(int totalItems, int curentItem, boolean isFullScreen) {
		if (isFullScreen) {
			getBackground().setAlpha(0);
		} else {
			getBackground().setAlpha(255);
		}
		this.mTipsLayout.setVisibility(GONE);
		this.mTextLayout.setVisibility(VISIBLE);
		this.mTextLayout.setText(curentItem + "/" + totalItems);
	}

	public void setTextBackground(int id) {
		if (this.mTextLayout != null)
			this.mTextLayout.setBackgroundResource(id);
	}

	public void setBackGroud(int resId) {
		// -1 keeps the current background drawable but makes it fully transparent instead of
		// loading a resource.
		if (resId == -1) {
			getBackground().setAlpha(0);
		} else {
			setBackgroundResource(resId);
		}
	}
}
