package com.mm.android.direct.widget.residemenu;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A side menu behind the screen: attached to an activity, it holds the menu view and the
 * activity's content over it. Opening shrinks the content by the scale value and slides it right,
 * uncovering the menu; a tap on the uncovered content closes it.
 */
public class ResideMenu extends FrameLayout {

	public interface OnMenuListener {
		void openMenu();

		void closeMenu();
	}

	/** How far the open content slides, as a part of the width. */
	private static final float SLIDE = 0.65f;

	private static final long DURATION = 250;

	private final View mMenuView;
	private final View mShadowView;
	private View mContent;
	private OnMenuListener mMenuListener;
	private float mScaleValue = 0.5f;
	private boolean mUse3D;
	private boolean mOpened;

	public ResideMenu(Activity activity, View menuView) {
		super(activity);
		mMenuView = menuView;
		mShadowView = new View(activity);
		mShadowView.setBackgroundColor(Color.argb(80, 0, 0, 0));
		mShadowView.setVisibility(View.GONE);
		addView(mMenuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mShadowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mMenuView.setVisibility(View.INVISIBLE);
	}

	/** Puts the menu under the activity's content: the content moves into this view. */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		mContent = decor.getChildAt(0);
		decor.removeViewAt(0);
		addView(mContent);
		decor.addView(this, 0);
	}

	public void setUse3D(boolean use3D) {
		mUse3D = use3D;
	}

	public void setBackground(int resId) {
		setBackgroundResource(resId);
	}

	public void setMenuListener(OnMenuListener listener) {
		mMenuListener = listener;
	}

	/** The size of the content, as a part of its full size, while the menu is open. */
	public void setScaleValue(float scaleValue) {
		mScaleValue = scaleValue;
	}

	public void setShadowVisible(boolean visible) {
		mShadowView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public boolean isOpened() {
		return mOpened;
	}

	public void openMenu() {
		mOpened = true;
		mMenuView.setVisibility(View.VISIBLE);
		animateContent(mScaleValue, getWidth() * SLIDE, mUse3D ? -10f : 0f);
		if (mMenuListener != null) {
			mMenuListener.openMenu();
		}
	}

	public void closeMenu() {
		mOpened = false;
		animateContent(1f, 0f, 0f);
		if (mMenuListener != null) {
			mMenuListener.closeMenu();
		}
	}

	private void animateContent(float scale, float translation, float rotation) {
		for (View view : new View[] { mContent, mShadowView }) {
			if (view == null) {
				continue;
			}
			view.setPivotX(0);
			view.setPivotY(getHeight() / 2f);
			view.animate().scaleX(scale).scaleY(scale).translationX(translation).rotationY(rotation)
					.setDuration(DURATION).start();
		}
	}

	/** While open, a tap on the content (right of the menu) closes the menu instead of reaching it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mOpened && ev.getX() > getWidth() * SLIDE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mOpened && event.getActionMasked() == MotionEvent.ACTION_UP) {
			closeMenu();
		}
		return mOpened;
	}
}
