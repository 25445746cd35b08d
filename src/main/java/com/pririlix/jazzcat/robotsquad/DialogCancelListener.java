/*
 * When the main dialog is cancelled, dismisses it and finishes the activity, so backing out closes
 * the whole screen.
 */
package com.pririlix.jazzcat.robotsquad;

import android.content.DialogInterface;

final class DialogCancelListener implements android.content.DialogInterface.OnCancelListener
{
  final RobotSquadActivity activity;
  
  DialogCancelListener(RobotSquadActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onCancel(DialogInterface dialog)
  {
    dialog.dismiss();
    activity.finish();
  }
}
