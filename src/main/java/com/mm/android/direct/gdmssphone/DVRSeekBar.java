/*
 * Custom horizontal seek bar drawn on a Canvas as three layers: a rounded gradient track, a filled
 * rounded segment for each ClipRect span, and a bitmap thumb. Values run from 0 to max and map
 * onto the track width, which is the view width minus mMargin on both sides. setProgress turns a
 * value into a thumb x. onTouchEvent turns a touch x back into a value and reports pixel positions
 * to the listener. onSizeChanged stores the width and height that every drawing step reads.
 * mThumbRectF is the shared thumb destination that setProgress, touch handling and resizing update
 * and onDraw paints.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mm.android.direct.utility.UIUtility;
import com.mm.progressbar.timebar.ClipRect;

import java.util.ArrayList;

public class DVRSeekBar extends View
{
  private static final String NAMESPACE = "http://schemas.android.com/apk/res/android";
  /**
   * Starts at 3dp; the attribute constructor replaces it with the seekbar_height dimension.
   */
  private int SEEKBARHEIGHT = UIUtility.dip2px(getContext(), 3.0F);
  private float mMargin = 0.0F;
  private float mThumbTop = 0.0F;
  private float mSeekTop = 0.0F;
  private float mWidth = 0.0F;
  private float mHeight = 0.0F;
  private float max = 100.0F;
  /**
   * Field initialisers run in order, so this copies mMargin while it is still 0.
   */
  private float mThumbX = this.mMargin;
  private float m_curPos = 0.0F;
  private boolean mBDVR = true;
  private boolean mCanTouch = true;
  private OnDVRSeekBarChangeListener mSeekBarListener;
  private ArrayList<ClipRect> mClipRects;
  private Bitmap mThumb;
  private Rect mThumbRect;
  private RectF mThumbRectF;
  
  public DVRSeekBar(Context context)
  {
    super(context);
  }
  
  public DVRSeekBar(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    int thumbResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "thumb", 0);
    this.mThumb = BitmapFactory.decodeResource(getResources(), thumbResId);
    // android:padding is read in pixels and used as the left and right inset of the track; a value
    // of 0 keeps the default margin of 0.
    TypedArray paddingArray = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.padding });
    int padding = paddingArray.getDimensionPixelOffset(0, 0);
    paddingArray.recycle();
    if (padding != 0) {
      this.mMargin = padding;
    }
    this.SEEKBARHEIGHT = context.getResources().getDimensionPixelOffset(R.dimen.seekbar_height);
  }
  
  public void setOnSeekBarChangeListener(OnDVRSeekBarChangeListener listener)
  {
    this.mSeekBarListener = listener;
  }
  
  /**
   * Once the thumb is released, onDraw skips it and setProgress only stores the value and redraws.
   */
  public void unInit()
  {
    if (this.mThumb != null)
    {
      this.mThumb.recycle();
      this.mThumb = null;
    }
    this.mSeekBarListener = null;
  }
  
  public float getMax()
  {
    return this.max;
  }
  
  /**
   * A non-positive max becomes 1, so the divisions by max in drawFill and setProgress do not
   * divide by zero or flip sign.
   */
  public void setMax(float max)
  {
    this.max = max;
    if (this.max <= 0.0F) {
      this.max = 1.0F;
    }
  }
  
  public ArrayList<ClipRect> getClipRects()
  {
    return this.mClipRects;
  }
  
  public void setClipRects(ArrayList<ClipRect> clipRects)
  {
    this.mClipRects = clipRects;
  }
  
  /**
   * Track width, for example view width 500 and margin 10 give 480.
   */
  public float getSeekBarWidth()
  {
    return this.mWidth - 2.0F * this.mMargin;
  }
  
  protected void onDraw(Canvas canvas)
  {
    // Thumb and track are centred vertically, clamped to 0 when taller than the view; for example
    // height 40 and thumb 30 give a thumb top of 5.
    this.mThumbTop = (this.mThumb == null ? 0.0F : ((this.mHeight - this.mThumb.getHeight()) / 2.0F > 0.0F ? (this.mHeight - this.mThumb.getHeight()) / 2.0F : 0.0F));
    this.mSeekTop = ((this.mHeight - this.SEEKBARHEIGHT) / 2.0F > 0.0F ? (this.mHeight - this.SEEKBARHEIGHT) / 2.0F : 0.0F);
    
    drawBack(canvas);
    
    drawFill(canvas);
    if (this.mThumb != null)
    {
      // The source rect is built once from the bitmap size. On that first draw mThumbRectF is also
      // rebuilt from mThumbX; after that, setProgress, touch and resize keep it current.
      if (this.mThumbRect == null)
      {
        this.mThumbRect = new Rect(0, 0, this.mThumb.getWidth(), this.mThumb.getHeight());
        this.mThumbRectF = new RectF(this.mThumbX, this.mThumbTop, this.mThumbX + this.mThumb.getWidth(), this.mThumbTop + this.mThumb.getHeight());
      }
      canvas.drawBitmap(this.mThumb, this.mThumbRect, this.mThumbRectF, new Paint());
    }
  }
  
  public void clear()
  {
    this.mClipRects = null;
    setProgress(0.0F);
    invalidate();
  }
  
  /**
   * Each clip is drawn as a capsule: a left half-circle, a body rectangle and a right half-circle.
   * The ends are scaled as value/max times track width plus margin; for example width 480, max
   * 100, margin 10, start 25 and end 50 give x 130 to 250.
   */
  private void drawFill(Canvas canvas)
  {
    if ((this.mClipRects == null) || (this.mClipRects.size() <= 0)) {
      return;
    }
    for (int i = 0; i < this.mClipRects.size(); i++)
    {
      float startX = getSeekBarWidth() * this.mClipRects.get(i).start / this.max + this.mMargin;
      float endX = getSeekBarWidth() * this.mClipRects.get(i).end / this.max + this.mMargin;
      // The start arc and the body are inset 0.5px top and bottom; the end arc uses the full track
      // height.
      RectF startArcRect = new RectF(startX, 
        (float)(this.mSeekTop + 0.5D), startX + this.SEEKBARHEIGHT, 
        (float)(this.mSeekTop + this.SEEKBARHEIGHT - 0.5D));
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setStyle(Paint.Style.FILL);
      float gradientHeight = this.SEEKBARHEIGHT;
      int beginColor = getResources().getColor(R.color.colour_playback_seek_bg);
      int endColor = getResources().getColor(R.color.colour_playback_seek_bg);
      Shader.TileMode tileMode = Shader.TileMode.CLAMP;
      // Both colours come from the same resource, so the gradient paints a flat fill spanning y 0
      // to SEEKBARHEIGHT, clamped beyond.
      paint.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, gradientHeight, beginColor, endColor, tileMode));
      paramCanvasDrawStartArc(canvas, startArcRect, paint);
      // The body starts 1px left of the start arc's centre so it overlaps the arc. It ends at the
      // end arc's centre, with SEEKBARHEIGHT/2 using integer division.
      float rectLeft = (startX + (startX + this.SEEKBARHEIGHT)) / 2.0F - 1.0F;
      float rectRight = endX - this.SEEKBARHEIGHT / 2;
      canvas.drawRect(rectLeft, 
        (float)(this.mSeekTop + 0.5D), rectRight, 
        (float)(this.mSeekTop + this.SEEKBARHEIGHT - 0.5D), paint);
      RectF endArcRect = new RectF(endX - this.SEEKBARHEIGHT, 
        this.mSeekTop, endX, this.mSeekTop + this.SEEKBARHEIGHT);
      canvas.drawArc(endArcRect, 
        270.0F, 180.0F, true, paint);
    }
  }
  
  /**
   * Android angles run clockwise from 3 o'clock, so starting at 90 and sweeping 180 draws the left
   * half-circle; drawFill's 270 start draws the right half.
   */
  private void paramCanvasDrawStartArc(Canvas canvas, RectF rect, Paint paint)
  {
    canvas.drawArc(rect, 90.0F, 180.0F, true, paint);
  }
  
  /**
   * Draws the full background capsule from mMargin to mWidth - mMargin, with a top-to-bottom
   * colour gradient over the track height.
   */
  private void drawBack(Canvas canvas)
  {
    // The start arc's box is 1px wider than the track is high.
    RectF startArcRect = new RectF(this.mMargin, this.mSeekTop, this.mMargin + this.SEEKBARHEIGHT + 1.0F, this.mSeekTop + this.SEEKBARHEIGHT);
    
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    float gradientHeight = this.SEEKBARHEIGHT;
    int beginColor = getResources().getColor(R.color.seek_bg_begin_color);
    int endColor = getResources().getColor(R.color.seek_bg_end_color);
    Shader.TileMode tileMode = Shader.TileMode.CLAMP;
    paint.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, gradientHeight, beginColor, endColor, tileMode));
    canvas.drawArc(startArcRect, 90.0F, 
      180.0F, true, paint);
    
    float rectLeft = (this.mMargin + (this.mMargin + this.SEEKBARHEIGHT)) / 2.0F;
    float rectRight = this.mWidth - this.SEEKBARHEIGHT / 2 - this.mMargin;
    canvas.drawRect(rectLeft, this.mSeekTop, rectRight, this.mSeekTop + this.SEEKBARHEIGHT, paint);
    
    RectF endArcRect = new RectF(this.mWidth - this.SEEKBARHEIGHT - this.mMargin, this.mSeekTop, this.mWidth - this.mMargin, this.mSeekTop + this.SEEKBARHEIGHT);
    
    canvas.drawArc(endArcRect, 270.0F, 180.0F, true, paint);
  }
  
  /**
   * Negative values clamp to 0 and are stored as given. Only the thumb x is bounded on the right,
   * at track width minus thumb width; for example max 100, track 480 and thumb 20 put progress 50
   * at 240 and progress 100 at 460.
   */
  public void setProgress(float progress)
  {
    if (progress < 0.0F) {
      progress = 0.0F;
    }
    this.m_curPos = progress;
    if (this.mThumb == null)
    {
      invalidate();
      return;
    }
    float thumbX = progress / this.max * getSeekBarWidth();
    // Outside DVR mode a non-zero position shifts the thumb left by half its width (integer
    // division) so it centres on the value, floored at 0.
    if ((!this.mBDVR) && (progress != 0.0F))
    {
      thumbX -= this.mThumb.getWidth() / 2;
      if (thumbX < 0.0F) {
        thumbX = 0.0F;
      }
    }
    if (thumbX > getSeekBarWidth() - this.mThumb.getWidth()) {
      thumbX = getSeekBarWidth() - this.mThumb.getWidth();
    }
    this.mThumbRectF = new RectF(thumbX, this.mThumbTop, thumbX + this.mThumb.getWidth(), this.mThumbTop + this.mThumb.getHeight());
    this.mThumbX = thumbX;
    invalidate();
  }
  
  public void setDVR(boolean isDVR)
  {
    this.mBDVR = isDVR;
  }
  
  public float getProgress()
  {
    return this.m_curPos;
  }
  
  public void setCanTouch(boolean canTouch)
  {
    this.mCanTouch = canTouch;
  }
  
  /**
   * While touch is disabled events are still consumed. The value is derived over the full view
   * width; for example width 500, max 100 and touch x 250 give 50.
   */
  public boolean onTouchEvent(MotionEvent event)
  {
    if (!this.mCanTouch) {
      return true;
    }
    float x = event.getX();
    if (x < 0.0F) {
      x = 0.0F;
    }
    float thumbX;
    if (x > this.mWidth) {
      x = this.mWidth;
    }
    this.m_curPos = (x / this.mWidth * this.max);
    switch (event.getAction())
    {
    // Action 0 is ACTION_DOWN: the view is marked pressed and the listener gets the raw x, but the
    // thumb does not move.
    case 0: 
      setPressed(true);
      if (this.mSeekBarListener != null) {
        this.mSeekBarListener.onStartTrackingTouch(this, x, this.mHeight);
      }
      break;
    // Actions 1 and 3 are ACTION_UP and ACTION_CANCEL; both end tracking the same way.
    case 1: 
    case 3: 
      if (this.mSeekBarListener != null) {
        this.mSeekBarListener.onStopTrackingTouch(this);
      }
      setPressed(false);
      break;
    // Action 2 is ACTION_MOVE. The thumb is kept between mMargin and mWidth - mMargin - thumb
    // width, and the listener gets this clamped pixel x rather than m_curPos.
    case 2: 
      thumbX = x;
      if (thumbX <= this.mMargin) {
        thumbX = this.mMargin;
      } else if (thumbX > this.mWidth - this.mMargin - this.mThumb.getWidth()) {
        thumbX = this.mWidth - this.mMargin - this.mThumb.getWidth();
      }
      this.mThumbRectF = new RectF(thumbX, this.mThumbTop, thumbX + this.mThumb.getWidth(), this.mThumbTop + this.mThumb.getHeight());
      this.mThumbX = thumbX;
      invalidate();
      if (this.mSeekBarListener != null) {
        this.mSeekBarListener.onProgressChanged(this, thumbX, this.mHeight);
      }
      break;
    }
    return true;
  }
  
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
  {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    this.mHeight = height;
    this.mWidth = width;
    if (this.mThumb == null)
    {
      invalidate();
      return;
    }
    // Rescale the thumb position from the old width to the new one
    int thumbX = (int)(this.mThumbX / (oldWidth - 2.0F * this.mMargin) * (this.mWidth - 2.0F * this.mMargin));
    this.mThumbRectF = new RectF(thumbX, this.mThumbTop, thumbX + this.mThumb.getWidth(), this.mThumbTop + this.mThumb.getHeight());
    this.mThumbX = thumbX;
    
    // setProgress then recomputes the thumb from m_curPos against the new width, so the stored
    // progress, not the rescaled pixel value, decides the final position.
    setProgress(this.m_curPos);
    
    invalidate();
  }
  
  /**
   * The x arguments are pixel positions within the view, and height is the view height.
   */
  public static abstract interface OnDVRSeekBarChangeListener
  {
    public abstract void onProgressChanged(DVRSeekBar seekBar, float x, float height);
    
    public abstract void onStartTrackingTouch(DVRSeekBar seekBar, float x, float height);
    
    public abstract void onStopTrackingTouch(DVRSeekBar seekBar);
  }
}
