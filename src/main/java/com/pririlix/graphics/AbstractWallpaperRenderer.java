/*
 * Relays a GL surface's lifecycle and a wallpaper engine's events to one WallpaperScene, which a
 * subclass supplies through setScene. setScene must come before any event, since every relay calls
 * the scene without a null check. The renderer keeps only the last surface size, taken in
 * onSurfaceChanged and passed to each drawFrame. release, onSurfaceChanged and onDrawFrame share
 * the renderer's lock, so the scene's onDestroy never overlaps a resize or a frame.
 */
package com.pririlix.graphics;

import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/*
 * The GL renderer that a wallpaper engine drives: it hands the surface, the
 * frames and the engine's events on to its scene. Scene calls from the GL
 * thread and from the engine's thread do not interleave.
 */

public abstract class AbstractWallpaperRenderer implements GLSurfaceView.Renderer,
    WallpaperRenderer
{
  private final WallpaperService.Engine engine;
  private WallpaperScene scene;
  /**
   * Zero until the first onSurfaceChanged, so a frame drawn before it is asked for a 0 by 0
   * surface.
   */
  private int surfaceWidth;
  private int surfaceHeight;

  protected AbstractWallpaperRenderer(WallpaperService.Engine engine)
  {
    this.engine = engine;
  }

  /*
   * Starts without a surface size, until the engine gives the first one.
   */

  public final void initialize()
  {
    surfaceWidth = 0;
    surfaceHeight = 0;
  }

  protected final void setScene(WallpaperScene scene)
  {
    this.scene = scene;
  }

  /**
   * Lets a scene, through WallpaperRenderer, switch whether the engine delivers touch events.
   */
  public final void setTouchEventsEnabled(boolean enabled)
  {
    engine.setTouchEventsEnabled(enabled);
  }

  public final synchronized void release()
  {
    scene.onDestroy();
  }

  public final void onOffsetChanged(float xOffset)
  {
    scene.onOffsetChanged(xOffset);
  }

  public final void onPreferenceChanged(SharedPreferences prefs, String key)
  {
    scene.onPreferenceChanged(prefs, key);
  }

  public final void onTouchEvent(MotionEvent event)
  {
    scene.onTouchEvent(event);
  }

  public void onSurfaceCreated(GL10 gl, EGLConfig config)
  {
  }

  public final synchronized void onSurfaceChanged(GL10 gl, int width, int height)
  {
    surfaceWidth = width;
    surfaceHeight = height;
    scene.resizeSurface(width, height, gl);
  }

  public final synchronized void onDrawFrame(GL10 gl)
  {
    scene.drawFrame(gl, surfaceWidth, surfaceHeight);
  }
}
