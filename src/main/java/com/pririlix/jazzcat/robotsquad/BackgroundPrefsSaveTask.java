/*
 * Saves the controller's current background on a worker thread, writing a capitalized color name
 * under the key "background" in the private "preferences" store.
 */
package com.pririlix.jazzcat.robotsquad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

final class BackgroundPrefsSaveTask extends AsyncTask<Object, Object, Void>
{
  final RobotSquadRenderer controller;
  
  BackgroundPrefsSaveTask(RobotSquadRenderer controller)
  {
    this.controller = controller;
  }
  
  protected final Void doInBackground(Object objects[])
  {
    SharedPreferences prefs =
        controller.context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    
    // Each of the four BackgroundColor values maps to its own name, so the stored text tells them
    // apart.
    switch (controller.background)
    {
      case GREEN:
        editor.putString("background", "Green");
      break;
      
      case BLUE:
        editor.putString("background", "Blue");
      break;
      
      case BROWN:
        editor.putString("background", "Brown");
      break;
      
      case RED:
        editor.putString("background", "Red");
      break;
    }
    
    // commit blocks until the write is done, and doInBackground keeps that wait off the calling
    // thread.
    editor.commit();
    
    return null;  
  }
}
