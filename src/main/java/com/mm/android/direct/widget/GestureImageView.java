/*
 * Displays a bitmap through an image matrix rebuilt from scratch on each change: fit-centre into
 * the view, scale by mZoom about the view centre, then translate by the pan. Touch events go to a
 * ScaleGestureDetector first, and the GestureDetector sees them only while no pinch is in
 * progress, so a pinch neither pans nor counts as a tap. Zoom is clamped to 1–4, and returning to
 * 1 clears the pan.
 */
package com.mm.android.direct.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture that fits the view and can be zoomed (buttons or two fingers, 1 to 4 times) and, when
 * zoomed, dragged. A single tap is handed to the click listener.
 */
public class GestureImageView extends ImageView {

	public interface OnGestureClickListener {
		void onClick(android.view.View v);
	}

	private static final float MIN_ZOOM = 1f;
	private static final float MAX_ZOOM = 4f;
	private static final float ZOOM_STEP = 1.25f;

	private Bitmap mBitmap;
	/**
	 * Zoom on top of the fit, kept within MIN_ZOOM and MAX_ZOOM by setZoom.
	 */
	private float mZoom = 1f;
	/**
	 * Pan offsets in view pixels, applied after the zoom in updateMatrix.
	 */
	private float mPanX;
	private float mPanY;
	private OnGestureClickListener mListener;
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;

	public GestureImageView(Context context) {
		this(context, null);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mListener != null) {
					mListener.onClick(GestureImageView.this);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A drag at zoom 1 is ignored, so an unzoomed picture stays centred.
				if (mZoom > MIN_ZOOM) {
					mPanX -= distanceX;
					mPanY -= distanceY;
					updateMatrix();
				}
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				setZoom(mZoom * detector.getScaleFactor());
				return true;
			}
		});
	}

	public void setOnGestureClickListener(OnGestureClickListener listener) {
		mListener = listener;
	}

	/** Shows the picture fitted to the view, not zoomed; null clears it. */
	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		mZoom = 1f;
		mPanX = 0;
		mPanY = 0;
		setImageBitmap(bitmap);
		updateMatrix();
	}

	public void zoomIn() {
		// Steps multiply: from 1, presses give 1.25, 1.5625 and so on; the seventh (about 4.77) is
		// clamped to 4.
		setZoom(mZoom * ZOOM_STEP);
	}

	public void zoomOut() {
		setZoom(mZoom / ZOOM_STEP);
	}

	private void setZoom(float zoom) {
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		// Exact comparison is sound because clamping assigns MIN_ZOOM itself.
		if (mZoom == MIN_ZOOM) {
			mPanX = 0;
			mPanY = 0;
		}
		updateMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Before layout the size is 0 and updateMatrix skips, so a bitmap set earlier gets fitted
		// here once the view has a size.
		updateMatrix();
	}

	/** Fits the picture in the view, centred, then zooms about the centre and moves it by the pan. */
	private void updateMatrix() {
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		matrix.postScale(mZoom, mZoom, getWidth() / 2f, getHeight() / 2f);
		matrix.postTranslate(mPanX, mPanY);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}
}
