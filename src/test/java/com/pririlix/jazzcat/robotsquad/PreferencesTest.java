/*
 * Opens the Preferences activity and checks its rows by key. It checks the entry values of each
 * list and which rows are checkboxes. It checks that picking a value and ticking a box save into
 * the "preferences" file, and that the more and rate rows open the links named by their string
 * resources.
 */
package com.pririlix.jazzcat.robotsquad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/*
 * The settings screen's jobs, as a person uses its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest
{
  private Preferences activity;
  private PreferenceScreen screen;

  @Before
  public void open()
  {
    activity = Robolectric.buildActivity(Preferences.class).setup().get();
    screen = activity.getPreferenceScreen();
  }

  private void click(String key)
  {
    // Finds the row's position in the root adapter and clicks it there, as a tap on the list
    // would.
    Preference row = activity.findPreference(key);
    for (int position = 0; position < screen.getRootAdapter().getCount(); position++)
    {
      if (screen.getRootAdapter().getItem(position) == row)
      {
        activity.getListView().performItemClick(null, position, position);
      }
    }
    // Lets the click's posted work, such as opening a list dialog, run before the test goes on.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void eachSettingOffersTheValuesTheRendererReads()
  {
    // The first string of each row is the key; the rest are its expected entry values in order.
    String[][] lists = {
        { "background", "Green", "Blue", "Brown", "Red" },
        { "scene_direction", "Left", "Right" },
        { "travel_speed", "Fast", "Medium", "Slow", "Stationary" },
        { "fps_setting", "Maxed Out (Not Recommended)", "Smoothest (30 FPS)", "Smooth (24 FPS)",
            "Medium (20 FPS)", "Efficient (15 FPS)", "Most Efficient (10 FPS)" },
        { "transmission_quality", "Perfect", "Good", "Sketchy", "Poor", "Dirty" } };
    for (String[] list : lists)
    {
      ListPreference row = (ListPreference) activity.findPreference(list[0]);
      assertArrayEquals(list[0], java.util.Arrays.copyOfRange(list, 1, list.length),
          row.getEntryValues());
    }
    for (String key : new String[] { "robot_touch", "process_offsets", "robot_eye_movement",
        "touch_enabled", "doubletap_background" })
    {
      assertTrue(key, activity.findPreference(key) instanceof CheckBoxPreference);
    }
  }

  @Test
  public void aChosenValueIsStoredInPreferences()
  {
    click("travel_speed");
    // Item 3 is the fourth value, Stationary, which the assertion then finds saved.
    shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
    // One click must leave the checkbox ticked and saved as true.
    click("doubletap_background");

    // Read through the same "preferences" name the activity sets, which shows that the rows write
    // there.
    assertEquals("Stationary",
        activity.getSharedPreferences("preferences", 0).getString("travel_speed", null));
    assertTrue(activity.getSharedPreferences("preferences", 0)
        .getBoolean("doubletap_background", false));
  }

  @Test
  public void theMoreAndRateRowsOpenTheirLinks()
  {
    click("more");
    // Each row must start an ACTION_VIEW intent at the URI parsed from its string resource.
    Intent more = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, more.getAction());
    assertEquals(Uri.parse(activity.getString(R.string.link_market_more)), more.getData());

    click("rate");
    Intent rate = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, rate.getAction());
    assertEquals(Uri.parse(activity.getString(R.string.link_market_rate)), rate.getData());
  }
}
