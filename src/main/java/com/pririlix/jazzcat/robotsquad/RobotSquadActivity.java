/*
 * Launcher screen that shows one dialog with a settings button and a continue button. Continue
 * opens the live wallpaper chooser with request code 1, and the activity finishes when that
 * returns. Settings opens the Preferences screen with request code 2, and the dialog is shown
 * again when it returns. Cancelling the dialog finishes the activity.
 */
package com.pririlix.jazzcat.robotsquad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class RobotSquadActivity extends Activity
{
  
// Called with the activity result of an intent that was sent.
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    
    // Finish the activity if we tried to set the wallpaper.
    
    if (requestCode == 1)
    {
        finish();
    } else if (requestCode == 2)
    {
      // Show the dialog if we entered the application settings.
      
      showDialog(0);
    }
  }

// Called during application creation.
  
  @Override
  public void onCreate(Bundle icicle)
  {
    super.onCreate(icicle);
    // Must run before any content is set, since requestFeature fails once the window has content.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    // Dialog id 0 is the only one onCreateDialog builds.
    showDialog(0);
  }
  
  @Override
  protected Dialog onCreateDialog(int id)
  {
    AlertDialog dialog;
    
    switch(id)
    {
    
      case 0:
      {
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        
        View dialogView = inflater.inflate(R.layout.dialog_main,
                      (ViewGroup) findViewById(R.id.dialog_main));
        
        // setCancelable(true) lets the back key cancel the dialog, which reaches
        // DialogCancelListener.
        dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setView(dialogView)
                    .setCancelable(true)
                    
                    .setNegativeButton(R.string.button_settings, new SettingsClickListener(this))
                    .setPositiveButton(R.string.button_continue, new ChooseWallpaperClickListener(this))
                    .setOnCancelListener(new DialogCancelListener(this))
                    .create();
        break;
      }
      
      default:
      {
        dialog = null;
      }
      
    }
    
    return dialog;
  }
}
