/*
 * Wallpaper renderer bound to an engine, whose scene is a RobotSquadRenderer built with the same
 * context and this renderer.
 */
package com.pririlix.jazzcat.robotsquad;

import android.content.Context;

import com.pririlix.graphics.AbstractWallpaperRenderer;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public final class SquadRenderer extends AbstractWallpaperRenderer
{

  public SquadRenderer(Context context, GLWallpaperService.GLEngine engine)
  {
    super(engine);
    setScene(new RobotSquadRenderer(context, this));
  }
}
