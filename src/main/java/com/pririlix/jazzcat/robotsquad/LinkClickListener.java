/*
 * When the owning preference is clicked, opens with a view intent the address held in the string
 * resource link_market_more.
 */
package com.pririlix.jazzcat.robotsquad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

final class LinkClickListener implements Preference.OnPreferenceClickListener
{
  private final Context context;
  final LinkPreference preference;
    
  LinkClickListener(LinkPreference preference, Context context)
  {
    this.preference = preference;
    this.context = context;
  }
  
  public final boolean onPreferenceClick(Preference preference)
  {
    Intent openLink = new Intent(Intent.ACTION_VIEW);
    // The resource is read on each click through the context given at construction.
    String link = context.getResources().getString(R.string.link_market_more);
        
    openLink.setData(Uri.parse(link));
    context.startActivity(openLink);
    // Returning true tells the preference framework the click was handled.
    return true;
  }
}
