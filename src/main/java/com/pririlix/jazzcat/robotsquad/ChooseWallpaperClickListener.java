/*
 * Handles the main dialog's positive button by showing a long toast and then opening the system
 * live wallpaper chooser.
 */
package com.pririlix.jazzcat.robotsquad;

import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

final class ChooseWallpaperClickListener implements DialogInterface.OnClickListener
{
  final RobotSquadActivity activity;
  
  ChooseWallpaperClickListener(RobotSquadActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    Toast.makeText(activity.getApplicationContext(), R.string.select_toast, Toast.LENGTH_LONG).show();
    Intent intent = new Intent();
    intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
    // Request code 1 makes RobotSquadActivity.onActivityResult finish the activity once the
    // chooser returns.
    activity.startActivityForResult(intent, 1);
  }
}
