/*
 * AbstractWallpaperRenderer calls resizeSurface on each surface change, drawFrame every frame with
 * the last size and onDestroy from release. It also relays offset, preference and touch events.
 */
package com.pririlix.graphics;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/*
 * A scene that a wallpaper renderer draws and hands its events to.
 */

public interface WallpaperScene
{
  void onDestroy();

  void onOffsetChanged(float xOffset);

  void resizeSurface(int width, int height, GL10 gl);

  void onPreferenceChanged(SharedPreferences prefs, String key);

  void onTouchEvent(MotionEvent event);

  void drawFrame(GL10 gl, int width, int height);
}
