package com.app.framework.common.widget.photoview.gestures;

/**
 * The listener for listening to standard gestures.
 */
public interface OnGestureListener {
  public void onDrag(float dx, float dy);

  /**
   * A fling reports its start point along with the velocity on each axis.
   */
  public void onFling(float startX, float startY, float velocityX, float velocityY);

  public void onScale(float scaleFactor, float focusX, float focusY);
}
