/*
 * Drives RobotSquadActivity through Robolectric and checks its launcher dialog: its title, layout
 * and two buttons, where Continue and Settings lead, and what happens when their activities return
 * or the dialog is backed out of.
 */
package com.pririlix.jazzcat.robotsquad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/*
 * The launcher's jobs, as Android runs the activity and its dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
  private RobotSquadActivity activity;
  private AlertDialog dialog;

  @Before
  public void open()
  {
    // setup takes the activity through create, start and resume, so the dialog it shows there is
    // the latest one.
    activity = Robolectric.buildActivity(RobotSquadActivity.class).setup().get();
    dialog = (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private void click(int button)
  {
    dialog.getButton(button).performClick();
    // Runs the work that the click posted to the main looper before the test checks its effects.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void opensTheDialogWithSettingsAndContinue()
  {
    assertTrue(dialog.isShowing());
    assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle());
    assertTrue(dialog.findViewById(R.id.dialog_main) != null);
    assertEquals(activity.getString(R.string.button_settings),
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
    assertEquals(activity.getString(R.string.button_continue),
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
  }

  @Test
  public void continueOpensTheLiveWallpaperChooserAndFinishesOnItsReturn()
  {
    click(DialogInterface.BUTTON_POSITIVE);
    assertEquals(activity.getString(R.string.select_toast), ShadowToast.getTextOfLatestToast());
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, started.intent.getAction());
    // The test expects request code 1 for the chooser and 2 for the settings screen.
    assertEquals(1, started.requestCode);
    // Nothing finishes until the chooser returns.
    assertFalse(activity.isFinishing());

    // Feeding RESULT_OK back for that request must finish the launcher.
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void settingsOpensPreferencesAndTheDialogShowsAgainOnItsReturn()
  {
    click(DialogInterface.BUTTON_NEGATIVE);
    assertFalse(dialog.isShowing());
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(Preferences.class.getName(), started.intent.getComponent().getClassName());
    assertEquals(2, started.requestCode);

    // Even a cancelled settings screen must bring the dialog back rather than finish.
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertFalse(activity.isFinishing());
  }

  @Test
  public void backOnTheDialogClosesItAndFinishes()
  {
    // Back goes to the dialog itself; after idling, the dialog must be closed and the activity
    // finishing.
    dialog.onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(dialog.isShowing());
    assertTrue(activity.isFinishing());
  }
}
