/*
 * Contract for a touch handler that consumes MotionEvents, reports drag and scale status, and
 * forwards gestures to one listener.
 */
package com.app.framework.common.widget.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
  public boolean onTouchEvent(MotionEvent ev);

  public boolean isScaling();

  public boolean isDragging();

  public void setOnGestureListener(OnGestureListener listener);
}
