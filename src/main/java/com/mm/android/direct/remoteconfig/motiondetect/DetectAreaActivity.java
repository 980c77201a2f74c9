/*
 * Passes the grid array inside the received config straight to RegionView, so every touch edits
 * that config object and no separate copy is kept. Save returns that same object as the result;
 * the title's back button and the back key return RESULT_CANCELED with no data. With no config,
 * save does nothing and the view stays empty.
 */
package com.mm.android.direct.remoteconfig.motiondetect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

/**
 * Edits the motion-detect region of a channel: a 32 x 32 grid over the picture, one cell a byte
 * (non-zero = detected). The grid is stuRegion[0].byRegion when the config works by regions
 * (abDetectRegion), else byRegion, the same split MotionDetectManager.setRegion applies to the
 * result. Save returns RESULT_OK with the edited config under "motionDetect"; back drops the
 * edits.
 */
public class DetectAreaActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * At most this many rows and columns are drawn and edited; a larger array is used only up to
	 * 32 x 32.
	 */
	private static final int GRID_SIZE = 32;

	/**
	 * Null without the "motionDetect" extra.
	 */
	private CFG_MOTION_INFO mMotionInfo;
	private RegionView mRegionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detect_area);
		mMotionInfo = (CFG_MOTION_INFO) getIntent().getSerializableExtra("motionDetect");

		ImageView backView = (ImageView) findViewById(R.id.title_left_image);
		backView.setBackgroundResource(R.drawable.title_btn_back);
		backView.setOnClickListener(this);
		ImageView saveView = (ImageView) findViewById(R.id.title_right_image);
		saveView.setBackgroundResource(R.drawable.title_save_btn);
		saveView.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(R.string.remote_region);

		mRegionView = (RegionView) findViewById(R.id.detect_area_view);
		if (mMotionInfo != null) {
			mRegionView.setRegion(getRegion(mMotionInfo));
		}
	}

	/** The grid the config edits; the view writes into it in place. */
	private static byte[][] getRegion(CFG_MOTION_INFO motionInfo) {
		// Returns the config's own array, not a copy, so edits land in mMotionInfo.
		return motionInfo.abDetectRegion ? motionInfo.stuRegion[0].byRegion : motionInfo.byRegion;
	}

	private void exit() {
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			setResult(RESULT_CANCELED);
			exit();
			break;
		case R.id.title_right_image:
			if (mMotionInfo == null) {
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("motionDetect", mMotionInfo);
			setResult(RESULT_OK, intent);
			exit();
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the grid and toggles cells by touch: the first cell touched decides whether the
	 * stroke sets or clears, and every cell the finger then crosses takes that state.
	 */
	public static class RegionView extends View {
		/**
		 * The grid being edited, indexed [row][col] and shared with the config.
		 */
		private byte[][] mRegion;
		/**
		 * Set on ACTION_DOWN: true when the first cell was clear, so the stroke fills cells.
		 */
		private boolean mStrokeSets;
		private final Paint mLinePaint = new Paint();
		private final Paint mCellPaint = new Paint();

		public RegionView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mLinePaint.setColor(Color.GRAY);
			mCellPaint.setColor(Color.argb(0x99, 0xE0, 0x30, 0x30));
		}

		public void setRegion(byte[][] region) {
			mRegion = region;
			invalidate();
		}

		private int rows() {
			return Math.min(GRID_SIZE, mRegion.length);
		}

		private int cols() {
			// The width is taken from row 0 alone.
			return mRegion.length == 0 ? 0 : Math.min(GRID_SIZE, mRegion[0].length);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (mRegion == null || rows() == 0 || cols() == 0) {
				return;
			}
			// Cells stretch to fill the view, e.g. a 640-pixel-wide view with 32 columns gives
			// 20-pixel cells.
			float cellWidth = (float) getWidth() / cols();
			float cellHeight = (float) getHeight() / rows();
			for (int row = 0; row < rows(); row++) {
				for (int col = 0; col < cols(); col++) {
					// Non-zero bytes are filled; the lines are drawn afterwards so they stay
					// visible over filled cells.
					if (mRegion[row][col] != 0) {
						canvas.drawRect(col * cellWidth, row * cellHeight, (col + 1) * cellWidth,
								(row + 1) * cellHeight, mCellPaint);
					}
				}
			}
			// rows() + 1 lines close the grid on both edges.
			for (int row = 0; row <= rows(); row++) {
				canvas.drawLine(0, row * cellHeight, getWidth(), row * cellHeight, mLinePaint);
			}
			for (int col = 0; col <= cols(); col++) {
				canvas.drawLine(col * cellWidth, 0, col * cellWidth, getHeight(), mLinePaint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (mRegion == null || rows() == 0 || cols() == 0 || getWidth() == 0 || getHeight() == 0) {
				return false;
			}
			// The touch point maps to a cell by scaling, e.g. x = 330 in a 640-pixel view gives
			// col 16; a point on or past the right or bottom edge gives 32, which the inside check
			// rejects.
			int col = (int) (event.getX() * cols() / getWidth());
			int row = (int) (event.getY() * rows() / getHeight());
			boolean inside = row >= 0 && row < rows() && col >= 0 && col < cols();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!inside) {
					// Returning false on a down outside the grid means the view receives no
					// further events of that gesture.
					return false;
				}
				mStrokeSets = mRegion[row][col] == 0;
				// It writes 1 or 0 instead of flipping, so moving back over a cell in the same
				// stroke keeps it as it is.
				mRegion[row][col] = (byte) (mStrokeSets ? 1 : 0);
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (inside) {
					mRegion[row][col] = (byte) (mStrokeSets ? 1 : 0);
					invalidate();
				}
				// Moves off the grid are consumed but change nothing, and any other action falls
				// to the default case and changes nothing either.
				return true;
			default:
				return true;
			}
		}
	}
}
