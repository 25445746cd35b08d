package com.pririlix.jazzcat.robotsquad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import net.rbgrn.android.glwallpaperservice.StandInGL;
import net.rbgrn.android.glwallpaperservice.GLWallpaperService.GLEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
 * The wallpaper's jobs, through the engine that the service makes, driven as
 * Android drives it, with frames drawn on the engine's render thread.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest
{
  private RobotSquadWallpaperService service;
  private SharedPreferences prefs;
  /**
   * Set by show(); the last test destroys the engine itself and sets this to null so destroyEngine
   * does not destroy it twice.
   */
  private GLEngine engine;
  private SurfaceHolder holder;

  @Before
  public void createService()
  {
    service = Robolectric.buildService(RobotSquadWallpaperService.class).create().get();
    // The test expects the engine to read its settings from this file, both before it is shown and
    // while it draws; mode 0 is Context.MODE_PRIVATE.
    prefs = service.getSharedPreferences("preferences", 0);
  }

  @After
  public void destroyEngine()
  {
    // Null when a test never called show(), or when it already destroyed the engine.
    if (engine != null)
    {
      // This stops the render thread, so it does not keep drawing into the next test.
      engine.onDestroy();
    }
  }

  private void show()
  {
    // The stub engine draws only when it is visible and has a surface with a non-zero size, so
    // nothing is drawn until all three steps below have run.
    engine = (GLEngine) service.onCreateEngine();
    holder = engine.getSurfaceHolder();
    giveSurface();
    engine.onVisibilityChanged(true);
  }

  private void giveSurface()
  {
    engine.onSurfaceCreated(holder);
    // 480 by 800 is the size that the later assertions compute with, such as 0.6 * 480 and the 800
    // pixel height.
    engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 480, 800);
  }

  /*
   * The last frame once the given number of further frames are drawn.
   */
  private List<StandInGL.Draw> frameAfter(int frames) throws InterruptedException
  {
    // Counting from the current frame means frames drawn before a settings change are not counted;
    // the 20 second deadline fails the test instead of hanging it when drawing stops.
    long target = engine.getFrameCount() + frames;
    long deadline = System.currentTimeMillis() + 20000;
    while (engine.getFrameCount() < target)
    {
      assertTrue("frames stopped", System.currentTimeMillis() < deadline);
      Thread.sleep(5);
    }
    // The render thread keeps going, so this can be a frame drawn after the target was reached,
    // never one before it.
    return engine.getLastFrame();
  }

  private static Set<Integer> textureColors(List<StandInGL.Draw> frame)
  {
    Set<Integer> colors = new HashSet<Integer>();
    for (StandInGL.Draw draw : frame)
    {
      colors.add(draw.textureColor);
    }
    return colors;
  }

  private Set<Integer> colorsOf(int... drawables)
  {
    Set<Integer> colors = new HashSet<Integer>();
    for (int drawable : drawables)
    {
      // getPixel gives ARGB, the same form StandInGL records, so a set matches only when each
      // texture's first texel equals the drawable's first pixel; a repeated color counts once in
      // the set.
      colors.add(BitmapFactory.decodeResource(service.getResources(), drawable).getPixel(0, 0));
    }
    return colors;
  }

  private static int vertexCount(List<StandInGL.Draw> frame)
  {
    int count = 0;
    for (StandInGL.Draw draw : frame)
    {
      // Each vertex has an x and a y, so two floats make one vertex; for example, a 12 float draw
      // counts as 6.
      count += draw.vertices.length / 2;
    }
    return count;
  }

  /*
   * Left edge of the robot's body: the second quad that the robot's draw call drew.
   */
  private static float robotLeft(List<StandInGL.Draw> frame)
  {
    // Index 12 is the x of vertex 6, which is where the second quad begins when each quad is drawn
    // as 6 vertices.
    return frame.get(1).vertices[12];
  }

  private void touch(int action, float x, float y)
  {
    long now = SystemClock.uptimeMillis();
    engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
  }

  @Test
  public void showingDrawsTheStoredBackgroundsScene() throws Exception
  {
    prefs.edit().putString("background", "Brown").commit();
    show();
    List<StandInGL.Draw> frame = frameAfter(3);
    // Three draw calls but only two colors: the set holds each texture once, however many draws
    // share it.
    assertEquals(3, frame.size());
    assertEquals(colorsOf(R.drawable.background_sciencelab, R.drawable.robot_sciencelab),
        textureColors(frame));
  }

  @Test
  public void aBackgroundChosenWhileHiddenRebuildsTheSceneWhenShown() throws Exception
  {
    show();
    assertEquals(colorsOf(R.drawable.background_mars, R.drawable.robot_mars),
        textureColors(frameAfter(2)));
    // Hiding and then showing sets sizeChanged in the stub engine, so the renderer gets
    // onSurfaceChanged again before its next frame.
    engine.onVisibilityChanged(false);
    prefs.edit().putString("background", "Blue").commit();
    engine.onVisibilityChanged(true);
    // Three frames leave room for the rebuild to happen in a frame before the one that is checked.
    assertEquals(colorsOf(R.drawable.background_warehouse, R.drawable.robot_warehouse),
        textureColors(frameAfter(3)));
  }

  /*
   * Whether the robot's body is drawn mirrored from its frame in the texture.
   */
  private static boolean robotMirrored(List<StandInGL.Draw> frame)
  {
    float[] uv = frame.get(1).texCoords;
    // Per vertex, u sits at index 2n and v at 2n + 1, so this compares the u of vertices 6 and 8,
    // the first and third of the second quad.
    return uv[16] < uv[12];
  }

  @Test
  public void theRobotKeepsFacingTheChosenDirectionWhenTheSceneIsRebuilt() throws Exception
  {
    prefs.edit().putString("scene_direction", "Left").commit();
    show();
    // The test does not fix which way Left faces; it checks only that Right is the opposite, that
    // Left restores it, and that a rebuild after hiding keeps it.
    boolean left = robotMirrored(frameAfter(2));
    prefs.edit().putString("scene_direction", "Right").commit();
    assertEquals(!left, robotMirrored(frameAfter(2)));
    prefs.edit().putString("scene_direction", "Left").commit();
    assertEquals(left, robotMirrored(frameAfter(2)));

    engine.onVisibilityChanged(false);
    prefs.edit().putString("background", "Blue").commit();
    engine.onVisibilityChanged(true);
    assertEquals(left, robotMirrored(frameAfter(3)));
  }

  @Test
  public void aDirtyTransmissionDrawsInterferenceLinesThatAPerfectOneNeverDraws()
      throws Exception
  {
    prefs.edit().putString("transmission_quality", "Perfect").commit();
    show();
    int perfect = 0;
    for (int i = 0; i < 10; i++)
    {
      // Only the maximum over ten frames is kept, so lines drawn in any one of those frames are
      // enough to count.
      perfect = Math.max(perfect, vertexCount(frameAfter(1)));
    }
    prefs.edit().putString("transmission_quality", "Dirty").commit();
    int dirty = 0;
    for (int i = 0; i < 10; i++)
    {
      dirty = Math.max(dirty, vertexCount(frameAfter(1)));
    }
    // The lines are 15 pixels high, tiled down the whole 800 pixel screen.
    assertTrue(perfect + " vertices, then " + dirty, dirty >= perfect + 50 * 6);
  }

  @Test
  public void anUnknownFrameRateKeepsThePreviousOne() throws Exception
  {
    // Set before show(), so 10 FPS is the rate in force when the unknown value arrives.
    prefs.edit().putString("fps_setting", "Most Efficient (10 FPS)").commit();
    show();
    prefs.edit().putString("fps_setting", "As Fast As Possible").commit();
    // Two frames let the engine read the unknown value before the count starts.
    frameAfter(2);
    long start = engine.getFrameCount();
    Thread.sleep(1000);
    long frames = engine.getFrameCount() - start;
    // At 10 FPS a second holds about 10 frames; 12 allows for timing slack.
    assertTrue(frames + " frames in a second", frames <= 12);
  }

  @Test
  public void aDraggedRobotFollowsTheFingerAndEasesBackAfterRelease() throws Exception
  {
    show();
    float centered = robotLeft(frameAfter(2));
    // x = 470 is near the right edge of the 480 wide screen, so the robot is pulled as far right
    // as its bounds allow.
    touch(MotionEvent.ACTION_DOWN, 470, 400);
    touch(MotionEvent.ACTION_MOVE, 470, 400);
    float dragged = robotLeft(frameAfter(40));
    assertTrue(centered + " to " + dragged, dragged > centered + 100);
    // It stays within its bounds, 40% of the width from the middle.
    assertTrue(centered + " to " + dragged, dragged < centered + 0.4f * 480 + 60);

    touch(MotionEvent.ACTION_UP, 470, 400);
    float released = robotLeft(frameAfter(40));
    assertTrue(centered + " back to " + released, Math.abs(released - centered) < 60);
  }

  @Test
  public void aDoubleTapShowsAndStoresTheNextBackground() throws Exception
  {
    prefs.edit().putBoolean("doubletap_background", true).commit();
    show();
    frameAfter(2);
    long down = SystemClock.uptimeMillis();
    engine.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 300, 0));
    // Two taps at the same point, 150 ms apart, each held for 50 ms.
    engine.onTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 200, 300, 0));
    engine.onTouchEvent(
        MotionEvent.obtain(down + 150, down + 150, MotionEvent.ACTION_DOWN, 200, 300, 0));
    engine.onTouchEvent(
        MotionEvent.obtain(down + 150, down + 200, MotionEvent.ACTION_UP, 200, 300, 0));

    long deadline = System.currentTimeMillis() + 10000;
    // The stored value may be written from the render thread, so this polls for up to 10 seconds
    // instead of checking once.
    while (!"Green".equals(prefs.getString("background", null)))
    {
      assertTrue("Green not stored", System.currentTimeMillis() < deadline);
      Thread.sleep(5);
    }
    // Robolectric runs tasks queued on the main looper only when it is idled, so this runs any
    // work posted there before the frame is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(colorsOf(R.drawable.background_hospital, R.drawable.robot_hospital),
        textureColors(frameAfter(3)));
  }

  /*
   * Left edge of the main background layer, which stands still when travel is stationary.
   */
  private float backgroundLeft() throws InterruptedException
  {
    // Index 0 is the x of the first vertex of the first draw call, the main background layer.
    return frameAfter(2).get(0).vertices[0];
  }

  @Test
  public void homeScreenOffsetsMoveTheLayersOnlyWhenProcessed() throws Exception
  {
    prefs.edit().putString("travel_speed", "Stationary").putBoolean("process_offsets", true)
        .commit();
    show();
    // The middle offset, 0.5, shifts the layer by 0.6 of the screen width.
    assertEquals(-0.6f * 480, backgroundLeft(), 0.5f);
    engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
    // With an x offset of 0.25, the test expects the layer's left edge at 0.
    assertEquals(0f, backgroundLeft(), 0.5f);

    prefs.edit().putBoolean("process_offsets", false).commit();
    // Turning processing off while shown puts the layer back at the middle position of -288, and
    // later offsets then leave it there.
    assertEquals(-0.6f * 480, backgroundLeft(), 0.5f);
    engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
    assertEquals(-0.6f * 480, backgroundLeft(), 0.5f);
  }

  @Test
  public void aRenewedSurfaceReloadsTheTexturesAndDrawingGoesOn() throws Exception
  {
    show();
    List<StandInGL.Draw> before = frameAfter(2);
    engine.onSurfaceDestroyed(holder);
    // onSurfaceDestroyed in the stub returns only after the render thread finishes the frame it is
    // drawing, so this count is final while no surface exists.
    long stopped = engine.getFrameCount();
    Thread.sleep(200);
    assertEquals(stopped, engine.getFrameCount());

    // A new surface makes the renderer run onSurfaceCreated again, so its textures are uploaded
    // once more.
    giveSurface();
    List<StandInGL.Draw> after = frameAfter(3);
    assertEquals(textureColors(before), textureColors(after));
    // glGenTextures in StandInGL never reuses a name, so a changed name proves the textures were
    // reloaded, while the equal color sets show the same images came back.
    assertTrue(after.get(0).texture != before.get(0).texture);
    assertTrue(after.get(1).texture != before.get(1).texture);

    engine.onDestroy();
    stopped = engine.getFrameCount();
    Thread.sleep(200);
    assertEquals(stopped, engine.getFrameCount());
    // The engine is already destroyed, so destroyEngine must not call onDestroy again.
    engine = null;
  }
}
