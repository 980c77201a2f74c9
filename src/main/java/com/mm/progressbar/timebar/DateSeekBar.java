package com.mm.progressbar.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mm.android.direct.gdmssphone.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A time line of a playback window. The progress, in seconds from the start date, sits under the
 * centre line; the bar shows MAX / scale seconds across its width, with the recorded stretches
 * (ClipRects) filled. Dragging moves the time under the centre line, two fingers zoom.
 */
public class DateSeekBar extends View {

	/** Seconds the bar shows across its width at scale 1: one day. */
	public static float MAX = 86400f;

	/** The narrowest the bar zooms in to: one minute across its width. */
	private static final float MIN_SPAN = 60f;

	/** The widest the bar zooms out to: a week across its width. */
	private static final float MAX_SPAN = 7 * 86400f;

	public interface OnDateSeekBarChangeListener {
		void onProgressChanged(DateSeekBar seekBar, float progress, float posPercent);

		void onStartTrackingTouch(DateSeekBar seekBar, float progress, float posPercent);

		/** seconds: the time under the centre line in seconds since 1970; winIndex: the bar's window. */
		void onStopTrackingTouch(DateSeekBar seekBar, long seconds, int winIndex);

		void onStopZoom(DateSeekBar seekBar, float scale);
	}

	private OnDateSeekBarChangeListener mListener;
	private int mWinIndex;
	private Date mStartDate = new Date();
	private ArrayList<ClipRect> mClipRects;
	private float mScale = 1f;
	private float mProgress;
	private boolean mCanTouch = true;
	private float mCutStart = -1;
	private float mCutStop = -1;

	private final Paint mBgPaint = new Paint();
	private final Paint mFillPaint = new Paint();
	private final Paint mLinePaint = new Paint();
	private final Paint mCutPaint = new Paint();
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SimpleDateFormat mLabelFormat = new SimpleDateFormat("HH:mm", Locale.US);

	private float mLastX;
	private float mLastDistance;
	private boolean mZooming;

	public DateSeekBar(Context context) {
		this(context, null);
	}

	public DateSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBgPaint.setColor(getResources().getColor(R.color.widgets_timebar_bg));
		mFillPaint.setColor(getResources().getColor(R.color.colour_playback_seek_bg));
		mLinePaint.setColor(getResources().getColor(R.color.widgets_timebar_center));
		mCutPaint.setColor(getResources().getColor(R.color.widgets_timebar_cut));
		mCutPaint.setAlpha(128);
		mTextPaint.setColor(getResources().getColor(R.color.widgets_timebar_text));
		mTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnSeekBarChangeListener(OnDateSeekBarChangeListener listener) {
		mListener = listener;
	}

	public void setWinIndex(int winIndex) {
		mWinIndex = winIndex;
	}

	public void setStartDate(Date date) {
		mStartDate = date;
		invalidate();
	}

	public void setClipRects(ArrayList<ClipRect> clipRects) {
		mClipRects = clipRects;
		invalidate();
	}

	public void setScale(float scale) {
		mScale = scale;
		invalidate();
	}

	public void setProgress(float progress) {
		mProgress = progress;
		invalidate();
	}

	public float getProgress() {
		return mProgress;
	}

	/** The time at the given progress (seconds from the start date). */
	public Date getSeekBarTime(float progress) {
		return new Date(mStartDate.getTime() + (long) (progress * 1000));
	}

	public void setFillColoe(int color) {
		mFillPaint.setColor(color);
		invalidate();
	}

	public void setCanTouch(boolean canTouch) {
		mCanTouch = canTouch;
	}

	/** Empties the bar: no records, no cut, back to the start. */
	public void clear() {
		mClipRects = null;
		mProgress = 0;
		setClearCutFlag();
	}

	public void setCutStartProgress(float progress) {
		mCutStart = progress;
		invalidate();
	}

	public void setCutStopProgress(float progress) {
		mCutStop = progress;
		invalidate();
	}

	public void setClearCutFlag() {
		mCutStart = -1;
		mCutStop = -1;
		invalidate();
	}

	/** Seconds shown across the bar's width. */
	private float getSpan() {
		return MAX / mScale;
	}

	/** Where the time (seconds from the start date) is drawn. */
	private float toX(float seconds) {
		return getWidth() / 2f + (seconds - mProgress) * getWidth() / getSpan();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		canvas.drawRect(0, 0, w, h, mBgPaint);
		if (mClipRects != null) {
			for (ClipRect rect : mClipRects) {
				canvas.drawRect(toX(rect.start), h / 3f, toX(rect.end), h, mFillPaint);
			}
		}
		if (mCutStart >= 0) {
			float end = mCutStop >= 0 ? mCutStop : mProgress;
			canvas.drawRect(toX(mCutStart), 0, toX(end), h, mCutPaint);
		}
		// A mark and its time every tenth of the span, on whole minutes.
		float span = getSpan();
		float step = Math.max(60f, (float) Math.ceil(span / 10f / 60f) * 60f);
		long startSec = mStartDate.getTime() / 1000;
		float first = mProgress - span / 2f;
		float mark = (float) (Math.floor((first + (double) startSec) / step) * step - startSec);
		for (; mark <= mProgress + span / 2f; mark += step) {
			float x = toX(mark);
			canvas.drawLine(x, 0, x, h / 4f, mTextPaint);
			canvas.drawText(mLabelFormat.format(getSeekBarTime(mark)), x + 2, h / 4f + mTextPaint.getTextSize(),
					mTextPaint);
		}
		canvas.drawRect(w / 2f - 1, 0, w / 2f + 1, h, mLinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mCanTouch || getWidth() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			mZooming = false;
			mLastX = event.getX();
			if (mListener != null) {
				mListener.onStartTrackingTouch(this, mProgress, mProgress / MAX);
			}
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				mZooming = true;
				mLastDistance = distance(event);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mZooming && event.getPointerCount() >= 2) {
				float d = distance(event);
				if (mLastDistance > 0 && d > 0) {
					// Zooms between a week and a minute across the bar.
					setScale(Math.max(MAX / MAX_SPAN, Math.min(MAX / MIN_SPAN, mScale * d / mLastDistance)));
				}
				mLastDistance = d;
			} else if (!mZooming) {
				float dx = event.getX() - mLastX;
				mLastX = event.getX();
				mProgress -= dx * getSpan() / getWidth();
				invalidate();
				if (mListener != null) {
					mListener.onProgressChanged(this, mProgress, mProgress / MAX);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (mListener != null) {
				if (mZooming) {
					mListener.onStopZoom(this, mScale);
				} else {
					mListener.onStopTrackingTouch(this, mStartDate.getTime() / 1000 + (long) mProgress, mWinIndex);
				}
			}
			mZooming = false;
			return true;
		default:
			return true;
		}
	}

	private static float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
