/*
 * A ScrollView whose own scrolling can be switched off: it takes over a touch gesture from its
 * children only when the base ScrollView would and setScrollEnable(true) has been called. It
 * starts disabled, and its fading edge is removed at construction.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView
  extends ScrollView
{
  View.OnTouchListener mGestureListener;
  private boolean mEnable = false;
  
  public CustomScrollView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setFadingEdgeLength(0);
  }
  
  public void setScrollEnable(boolean enable)
  {
    this.mEnable = enable;
  }
  
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    // Both conditions must hold, so with mEnable false the gesture is never stolen and children
    // keep receiving it.
    return (super.onInterceptTouchEvent(event)) && (this.mEnable);
  }
  
  class YScrollDetector
    extends GestureDetector.SimpleOnGestureListener
  {
    YScrollDetector() {}
    
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY)
    {
      // True when the move is more vertical than horizontal; for example distanceX 3 and distanceY
      // -8 gives 8 > 3, true.
      return Math.abs(distanceY) > Math.abs(distanceX);
    }
  }
}
