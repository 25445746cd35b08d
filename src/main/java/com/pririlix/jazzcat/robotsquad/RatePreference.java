/*
 * Preference entry that installs a RateClickListener from each of its three constructors, so
 * tapping it opens the link that listener resolves.
 */
package com.pririlix.jazzcat.robotsquad;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class RatePreference extends Preference
{
  public RatePreference(Context context)
  {
    super(context);
    setupClick(context);
  }
  
  public RatePreference(Context context, AttributeSet attr)
  {
    super(context, attr);
    setupClick(context);
  }

  public RatePreference(Context context, AttributeSet attr, int defStyle)
  {
    super(context, attr, defStyle);
    setupClick(context);
  }

  /**
   * Hands over this preference and its context so the listener can start the view intent.
   */
  private void setupClick(Context context)
  {
    setOnPreferenceClickListener(new RateClickListener(this, context));
  }
}
