/*
 * Draws a weekly recording schedule as a grid. It has a header row of day labels, a left column of
 * hour labels, one column per day and one row per time interval across 24 hours. setTimes supplies
 * a map from each day label to its RecordTime list. Each day column is split into thirds, with
 * normal ranges filled in the first third and motion ranges in the second, placed vertically in
 * proportion to seconds of the day. onDraw paints backgrounds and labels first, then the grid
 * lines, then the ranges on top.
 */
package com.mm.android.direct.remoteconfig.recordplan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.remoteconfig.common.SetTime;
import com.mm.android.direct.remoteconfig.common.Time;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RecordScheduleView extends View {

	/**
	 * Namespace used to read layout_width and layout_height as integers from the XML attributes.
	 * These initial sizes are replaced by onSizeChanged once the view is laid out.
	 */
	private final static String NAMESPACE = "http://schemas.android.com/apk/res/android";

	private int mUnChooseColor = Color.rgb(225, 222, 214);
	private int mNormalColor = Color.rgb(96, 159, 172);
	private int mMotionColor = Color.rgb(0, 0, 0);
	private int mLineColor1 = Color.rgb(177, 177, 148);// 0xffb1b194;
	private int mLineColor2 = Color.rgb(255, 255, 255);// 0xffffffff;
	private int mDateFontColor = Color.rgb(255, 255, 255);// 0xffffffff;
	private int mDateBackColor = Color.rgb(105, 105, 97);// 0xff696961;
	private int mTimeFontColor = Color.rgb(82, 82, 70);// 0xff525246;
	private int mTimeBackColor = Color.rgb(169, 168, 158);// 0xffa9a89e;
	private int mWidth;
	private int mHeight;
	/**
	 * Hours per grid row; mRow is 24 / mInterval, so 2 gives 12 rows.
	 */
	private int mInterval = 2;
	private int mRow = 0;
	private int mCol = 0;
	private int mDateFontSize = 0;
	private int mTimeFontSize = 0;

	/**
	 * Seven blank labels are drawn until setTimes supplies real ones.
	 */
	private String[] mDateArray = { " ", " ", " ", " ", " ", " ", " " };
	/**
	 * 86400, the number of seconds in a day, used to scale range times onto the grid height.
	 */
	private final static int SECONDS = 60 * 60 * 24;

	private Map<String, List<RecordTime>> mSetTimes = null;

	public RecordScheduleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWidth = attrs.getAttributeIntValue(NAMESPACE, "layout_width", 250);
		mHeight = attrs.getAttributeIntValue(NAMESPACE, "layout_height", 250);
		this.setBackgroundColor(mUnChooseColor);
		// One column per entry in the week array, plus the label column added in the layout math.
		mCol = context.getResources().getStringArray(R.array.week).length;
		mRow = 24 / mInterval;
	}

	public void setTimes(Map<String, List<RecordTime>> setTimes) {
		if (setTimes == null || setTimes.isEmpty()) {
			return;
		}
		// Column labels follow the map's iteration order, so column order depends on the Map
		// implementation passed in. The same labels are later used as keys into the map.
		String[] CWeek = new String[setTimes.size()];
		int i = 0;
		for (Map.Entry<String, List<RecordTime>> entry : setTimes.entrySet()) {
			CWeek[i] = entry.getKey();
			i++;
		}
		this.mDateArray = CWeek;
		this.mSetTimes = setTimes;
		invalidate();
	}

	public void setTimeInterval(int timeInterval) {
		// Non-positive intervals are ignored, which also avoids dividing by zero.
		if (timeInterval <= 0) {
			return;
		}
		mInterval = timeInterval;
		mRow = 24 / mInterval;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
	}

	@Override
	protected void onDraw(Canvas mCanvas) {
		// Order matters because later calls paint over earlier ones. The corner cell from
		// drawOther covers where the time strip and date header overlap, and the ranges are drawn
		// last.
		drawTime(mCanvas);
		drawDate(mCanvas);
		drawOther(mCanvas);
		drawLines(mCanvas);
		drawTimes(mCanvas);
	}

	private void drawLines(Canvas mCanvas) {
		Paint p = new Paint();
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		p.setAntiAlias(true);
		p.setColor(mLineColor1);
		p.setStrokeWidth(1);
		p.setStyle(Paint.Style.STROKE);

		// The grid has mCol+1 columns and mRow+1 rows, counting the label column and the header
		// row. For example, 800 px wide with 7 days gives wCol 100, and 650 px high with 12 rows
		// gives hRow 50.
		float wCol = (float) mWidth / (float) (mCol + 1);
		float hRow = (float) mHeight / (float) (mRow + 1);

		Paint p1 = new Paint();
		p1.setFlags(Paint.ANTI_ALIAS_FLAG);
		p1.setAntiAlias(true);
		p1.setColor(Color.rgb(92, 92, 79));
		p1.setStrokeWidth(1);
		p1.setStyle(Paint.Style.STROKE);

		Paint p2 = new Paint();
		p2.setFlags(Paint.ANTI_ALIAS_FLAG);
		p2.setAntiAlias(true);
		p2.setColor(Color.rgb(148, 148, 129));
		p2.setStrokeWidth(1);
		p2.setStyle(Paint.Style.STROKE);

		Paint p3 = new Paint();
		p3.setAntiAlias(true);
		p3.setStyle(Paint.Style.FILL);
		p3.setColor(Color.rgb(212, 209, 200));

		// Splits each day column into thirds for the inner divider lines and the normal and motion
		// bars.
		float wColLine_1 = wCol / (float) 3;
		float wColLine_2 = wColLine_1 * 2;

		for (int col = 1; col <= mCol; col++) {
			float x = wCol * col;
			mCanvas.drawLine(x, 0, x, hRow, p1);
			mCanvas.drawLine(x, hRow, x, mHeight, p);
			mCanvas.drawLine(x + wColLine_1, hRow, x + wColLine_1, mHeight, p);
			mCanvas.drawLine(x + wColLine_2, hRow, x + wColLine_2, mHeight, p);
			mCanvas.drawRect((x), hRow, (x + wColLine_1), mHeight, p3);
		}
		for (int row = 1; row <= mRow; row++) {
			float y = hRow * row;
			mCanvas.drawLine(0, y, wCol, y, p2);
			mCanvas.drawLine(wCol, y, mWidth, y, p);
		}

		// The second pass redraws every line one pixel right or down in lighter colours, giving
		// each grid line a raised two-tone look.
		p.setColor(mLineColor2);
		p1.setColor(Color.rgb(113, 113, 108));
		p2.setColor(Color.rgb(182, 182, 176));

		for (int col = 1; col <= mCol; col++) {
			float x = wCol * col + 1;
			mCanvas.drawLine(x, 0, x, hRow, p1);
			mCanvas.drawLine(x, hRow, x, mHeight, p);
			mCanvas.drawLine(x + wColLine_1, hRow, x + wColLine_1, mHeight, p);
			mCanvas.drawLine(x + wColLine_2, hRow, x + wColLine_2, mHeight, p);
		}
		for (int row = 1; row <= mRow; row++) {
			float y = hRow * row + 1;
			mCanvas.drawLine(0, y, wCol, y, p2);
			mCanvas.drawLine(wCol, y, mWidth, y, p);
		}
	}

	private void drawDate(Canvas mCanvas) {
		float wCol = (float) mWidth / (float) (mCol + 1);
		float hRow = (float) mHeight / (float) (mRow + 1);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		p.setColor(mDateBackColor);
		mCanvas.drawRect(0, 0, mWidth, hRow, p);
		mDateFontSize = (int) (hRow / 3);
		p.setStyle(Paint.Style.FILL);
		p.setColor(mDateFontColor);
		p.setTextAlign(Paint.Align.CENTER);
		p.setTextSize(mDateFontSize);
		Paint.FontMetrics fm = p.getFontMetrics();
		// Baseline that roughly centres the text vertically in the header row.
		float X = (hRow + (fm.bottom - fm.top)) / 2;
		int j = 0;
		for (int i = 0; i < mCol && j < mDateArray.length; i++) {
			// This sum is halved by the shift below, giving the centre of day column i+1. With
			// wCol 100 and i=0 it is (100+200)/2 = 150.
			int x = (int) (wCol * (i + 1) + wCol * (i + 2));
			mCanvas.drawText(mDateArray[j], x >> 1, X, p);
			j++;
		}
	}

	private void drawTime(Canvas canvas) {
		float wCol = (float) mWidth / (float) (mCol + 1);
		float hRow = (float) mHeight / (float) (mRow + 1);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		p.setColor(mTimeBackColor);
		canvas.drawRect(0, 0, wCol, mHeight, p);
		mTimeFontSize = (int) (hRow / 3);
		p.setStyle(Paint.Style.FILL);
		p.setColor(mTimeFontColor);
		p.setTextAlign(Paint.Align.CENTER);
		p.setTextSize(mTimeFontSize);
		Paint.FontMetrics fm = p.getFontMetrics();
		// Offset of two-thirds of the text height, which places each hour label just below its
		// row's top edge.
		float X = (fm.bottom - fm.top) / 3 * 2;
		for (int i = 0; i <= mRow; i++) {
			canvas.drawText(getTime(i), ((int) wCol) >> 1, (int) (hRow * i + hRow) + X, p);
		}
	}

	private void drawOther(Canvas canvas) {
		float wCol = (float) mWidth / (float) (mCol + 1);
		float hRow = (float) mHeight / (float) (mRow + 1);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.rgb(116, 116, 107));
		// Fills the top-left cell where the label column and the header row meet.
		canvas.drawRect(0, 0, wCol, hRow, p);
	}

	private void drawTimes(Canvas mCanvas) {
		if (mSetTimes == null) {
			return;
		}
		float wCol = (float) mWidth / (float) (mCol + 1);
		float hRow = (float) mHeight / (float) (mRow + 1);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);

		float wColLine_1 = wCol / (float) 3;

		for (int i = 0; i < mDateArray.length; i++) {
			if (mDateArray[i] == null) {
				continue;
			}

			// The labels came from the map's keys in setTimes, so each lookup finds that day's
			// list.
			List<RecordTime> setTimesList = mSetTimes.get(mDateArray[i]);
			for (RecordTime recordTime : setTimesList) {
				SetTime normalTime = recordTime.normalTime;
				if (normalTime != null) {
					Time startTime = normalTime.startTime;
					Time endTime = normalTime.endTime;
					// Maps seconds of the day onto the area below the header. With mHeight 650 and
					// hRow 50, noon (43200 s) gives 43200*600/86400+50 = 350.
					float y = (((float) startTime.getSeconds() * (mHeight - hRow)) / ((float) SECONDS))
							+ hRow;
					float yy = (((float) endTime.getSeconds() * (mHeight - hRow)) / ((float) SECONDS))
							+ hRow;
					// Normal ranges fill the first third of the day column, inset by half a pixel
					// on each side.
					float x = wCol * (i +1) + 0.5f;
					p.setColor(mNormalColor);
					mCanvas.drawRect(x, y, x +wColLine_1- 0.5f, yy, p);
				}
				SetTime motion = recordTime.motionTime;
				if (motion != null) {
					Time startTime = motion.startTime;
					Time endTime = motion.endTime;
					float y = (((float) startTime.getSeconds() * (mHeight - hRow)) / ((float) SECONDS))
							+ hRow;
					float yy = (((float) endTime.getSeconds() * (mHeight - hRow)) / ((float) SECONDS))
							+ hRow;
					// Motion ranges fill the second third, directly beside the normal bar.
					float x =  wCol * (i + 1) + wColLine_1 + 0.5f;
					p.setColor(mMotionColor);
					mCanvas.drawRect(x, y, x + wColLine_1- 0.5f, yy, p);
				}

			}
		}

	}

	private String getTime(int i) {
		// Row i is labelled with hour i*mInterval, zero-padded: i=3 with an interval of 2 gives
		// "06:00". Locale.US keeps the digits ASCII.
		return String.format(Locale.US, "%1$02d:00", i * mInterval);
	}
}
