/*
 * Reacts to a double tap on the wallpaper by calling RobotSquadRenderer.cycleBackground with its
 * controller; the other two callbacks do nothing.
 */
package com.pririlix.jazzcat.robotsquad;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class DoubleTapListener implements GestureDetector.OnDoubleTapListener
{
  final RobotSquadRenderer controller;  // Controller for the wallpaper.
  
  DoubleTapListener(RobotSquadRenderer controller)
  {
    this.controller = controller;
  }
  
  public final boolean onDoubleTap(MotionEvent e)
  {
    RobotSquadRenderer.cycleBackground(controller);
    // Returning false reports the event as not consumed, like the other two callbacks.
    return false;
  }
  
  public final boolean onDoubleTapEvent(MotionEvent e)
  {
    return false;
  }
  
  public final boolean onSingleTapConfirmed(MotionEvent e)
  {
    return false;
  }
}
