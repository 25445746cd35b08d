/*
 * Points the preference manager at the "preferences" file before inflating R.xml.preferences, so
 * every row inflated afterwards reads its value from that file and saves into it.
 */
package com.pririlix.jazzcat.robotsquad;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/*
 * The settings screen, also the wallpaper's settings activity. It stores into
 * the "preferences" file that RobotSquadEngine listens on.
 */

public class Preferences extends PreferenceActivity
{
  @Override
  protected void onCreate(Bundle icicle)
  {
    super.onCreate(icicle);
    getPreferenceManager().setSharedPreferencesName("preferences");
    addPreferencesFromResource(R.xml.preferences);
  }
}
