/*
 * Wallpaper service that creates a RobotSquadEngine for each engine request, passing the service
 * and the application context.
 */
package com.pririlix.jazzcat.robotsquad;

import android.service.wallpaper.WallpaperService;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class RobotSquadWallpaperService extends GLWallpaperService
{  
  @Override
  public WallpaperService.Engine onCreateEngine()
  {
    return new RobotSquadEngine(this, getApplicationContext());
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }
}
