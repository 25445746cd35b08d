/*
 * Stand-in for the service class of the outside GL live wallpaper library that
 * this app was built on; that library ships only as a jar and no registry here
 * serves it. Written from this app's calls, not from the library.
 */
package net.rbgrn.android.glwallpaperservice;

import android.service.wallpaper.WallpaperService;

public abstract class GLWallpaperService extends WallpaperService
{
}
