/*
 * Gesture callbacks for the wallpaper that keep a RobotSquadRenderer but act on no gesture: each
 * method returns false or does nothing.
 */
package com.pririlix.jazzcat.robotsquad;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class WallpaperGestureListener implements GestureDetector.OnGestureListener
{
  final RobotSquadRenderer controller;

  WallpaperGestureListener(RobotSquadRenderer controller)
  {
    this.controller = controller;
  }

  /**
   * False here makes GestureDetector.onTouchEvent report the down event as unhandled.
   */
  public final boolean onDown(MotionEvent e)
  {
    return false;
  }
  
  public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                          float velocityY)
  {
    return false;
  }
  
  public final void onLongPress(MotionEvent e)
  {
  }
  
  public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY)
  {
    return false;
  }
  
  public final void onShowPress(MotionEvent e)
  {
  }
  
  public final boolean onSingleTapUp(MotionEvent e)
  {
    return false;
  }
}
