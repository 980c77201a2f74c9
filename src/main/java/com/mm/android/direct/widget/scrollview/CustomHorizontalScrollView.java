package com.mm.android.direct.widget.scrollview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that tells whether it is dragged, flung or has come to rest. The rest
 * is found by polling the scroll position on the given handler until it stops changing.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

	public enum ScrollType {
		IDLE, TOUCH_SCROLL, FLING
	}

	public interface ScrollViewListener {
		void onScrollChanged(ScrollType scrollState);
	}

	/** How often the position is checked after the finger lifts. */
	private static final int CHECK_DELAY = 50;

	private Handler mHandler;
	private ScrollViewListener mListener;
	private int mLastScrollX = -1;

	private final Runnable mScrollCheck = new Runnable() {
		@Override
		public void run() {
			if (getScrollX() == mLastScrollX) {
				notifyState(ScrollType.IDLE);
				return;
			}
			notifyState(ScrollType.FLING);
			mLastScrollX = getScrollX();
			mHandler.postDelayed(this, CHECK_DELAY);
		}
	};

	public CustomHorizontalScrollView(Context context) {
		super(context);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setOnScrollStateChangedListener(ScrollViewListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (mHandler != null) {
				mHandler.removeCallbacks(mScrollCheck);
			}
			notifyState(ScrollType.TOUCH_SCROLL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mHandler != null) {
				mLastScrollX = getScrollX();
				mHandler.postDelayed(mScrollCheck, CHECK_DELAY);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void notifyState(ScrollType type) {
		if (mListener != null) {
			mListener.onScrollChanged(type);
		}
	}
}
