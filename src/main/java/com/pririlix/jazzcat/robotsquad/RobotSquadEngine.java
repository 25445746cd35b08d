package com.pririlix.jazzcat.robotsquad;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

/**
 * Forwards lifecycle, scrolling, touch and preference events to a single SquadRenderer.
 */
final class RobotSquadEngine extends GLWallpaperService.GLEngine implements
    SharedPreferences.OnSharedPreferenceChangeListener
{
  final RobotSquadWallpaperService service;
  private SquadRenderer renderer;
  
  public RobotSquadEngine(RobotSquadWallpaperService service, Context context)
  {
    super(service);
    this.service = service;
    renderer = new SquadRenderer(context, this);
    setRenderer(renderer);
    setRenderMode(RENDERMODE_CONTINUOUSLY);
    
    // This is the same "preferences" file that BackgroundPrefsSaveTask writes.
    SharedPreferences prefs = service.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    prefs.registerOnSharedPreferenceChangeListener(this);
    
    // Called once with a null key so the renderer applies the stored preferences before any change
    // arrives.
    onSharedPreferenceChanged(prefs, null);
  }
  
  // Called to release resources used by the wallpaper engine.
  
  @Override
  public final void onDestroy()
  {
    super.onDestroy();
    service.getSharedPreferences("preferences", Context.MODE_PRIVATE)
        .unregisterOnSharedPreferenceChangeListener(this);
    renderer.release();
  }
  
  // Called when the device screen scrolls between home screens.
  
  @Override
  public final void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                                     float yOffsetStep, int xPixels, int yPixels)
  {
    // Only the horizontal offset is passed on; vertical scrolling has no effect.
    renderer.onOffsetChanged(xOffset);
  }
  
  // Called when a preference changes during the running wallpaper.
  
  public final void onSharedPreferenceChanged(SharedPreferences prefs, String key)
  {
    renderer.onPreferenceChanged(prefs, key);
  }
  
  // Called when the surface is destroyed so all it's resources can be freed.
  
  @Override
  public final void onSurfaceDestroyed(SurfaceHolder holder)
  {
    // Both this method and onDestroy call release, so it can run twice for one engine.
    renderer.release();
    super.onSurfaceDestroyed(holder);
  }
  
  // Called for each touch event.
  
  @Override
  public final void onTouchEvent(MotionEvent event)
  {
    super.onTouchEvent(event);
    renderer.onTouchEvent(event);
  }
}
