/*
 * Handles the dialog's settings button by starting the Preferences activity; request code 2 makes
 * RobotSquadActivity show its dialog again when that screen returns.
 */
package com.pririlix.jazzcat.robotsquad;

import android.content.DialogInterface;
import android.content.Intent;

final class SettingsClickListener implements DialogInterface.OnClickListener
{
  final RobotSquadActivity activity;
  
  SettingsClickListener(RobotSquadActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    Intent settingsActivity = new Intent(activity.getBaseContext(), Preferences.class);
    activity.startActivityForResult(settingsActivity, 2);
  }
}
