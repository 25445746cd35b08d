/*
 * AbstractWallpaperRenderer implements it by forwarding the call to its wallpaper engine.
 */
package com.pririlix.graphics;

/*
 * What a scene may ask of the renderer that draws it.
 */

public interface WallpaperRenderer
{
  void setTouchEventsEnabled(boolean enabled);
}
