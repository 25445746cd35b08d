/*
 * Runs the launcher and the wallpaper service under Robolectric and prints what each shows,
 * asserting nothing.
 */
package com.pririlix.jazzcat.robotsquad;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import net.rbgrn.android.glwallpaperservice.StandInGL;
import net.rbgrn.android.glwallpaperservice.GLWallpaperService.GLEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/*
 * The start example, not a test: it does Android's part in opening the
 * launcher and in showing the wallpaper, and prints what they show. The
 * default test run leaves it out; README names the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
  @Test
  public void launcher()
  {
    // setup creates and resumes the activity, which shows the dialog read back next.
    Robolectric.buildActivity(RobotSquadActivity.class).setup();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    System.out.println("Launcher dialog \"" + shadowOf(dialog).getTitle() + "\" with buttons ["
        + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "] ["
        + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
  }

  @Test
  public void wallpaper() throws InterruptedException
  {
    RobotSquadWallpaperService service =
        Robolectric.buildService(RobotSquadWallpaperService.class).create().get();
    // onCreateEngine returns the GL engine whose frames are read afterwards.
    GLEngine engine = (GLEngine) service.onCreateEngine();
    SurfaceHolder holder = engine.getSurfaceHolder();
    // Surface creation, then its 480 by 800 size, then visibility: the order in which Android
    // delivers them.
    engine.onSurfaceCreated(holder);
    engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 480, 800);
    engine.onVisibilityChanged(true);
    // Gives the engine two seconds of wall time to draw frames.
    Thread.sleep(2000);

    int vertices = 0;
    StringBuilder textures = new StringBuilder();
    for (StandInGL.Draw draw : engine.getLastFrame())
    {
      // Two floats per vertex, so the count is half the array length.
      vertices += draw.vertices.length / 2;
      // Only the low 24 bits, printed as six hex digits per draw call.
      textures.append(String.format(" #%06x", draw.textureColor & 0xffffff));
    }
    System.out.println("Wallpaper drew " + engine.getFrameCount() + " frames in 2 s at 480x800; the last one "
        + engine.getLastFrame().size() + " draw calls, " + vertices + " vertices, textures" + textures);

    // Hidden, surface gone, then destroyed, undoing the setup in reverse.
    engine.onVisibilityChanged(false);
    engine.onSurfaceDestroyed(holder);
    engine.onDestroy();
  }
}
