/*
 * Builds sprites over the robot_mars atlas and checks the numbers that TextureSprite, QuadBatch
 * and ScrollAnimator produce. It does so by reading back the arrays of the draw call that
 * StandInGL records for a batch.
 */
package com.pririlix.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pririlix.jazzcat.robotsquad.R;

import net.rbgrn.android.glwallpaperservice.StandInGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/*
 * The drawing rules that the wallpaper's frames rest on, through the frames
 * that RobotSquadRenderer builds.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawingTest
{
  private final StandInGL gl = new StandInGL();

  /**
   * Loads the atlas into every sprite so that texture coordinates are divided by its real size;
   * the expected values below take it as 1024 texels on each side.
   */
  private TextureSprite sprite(SpriteLayout... frames) throws TextureLoadException
  {
    TextureSprite sprite = new TextureSprite();
    for (SpriteLayout frame : frames)
    {
      sprite.addFrame(frame);
    }
    sprite.loadTexture(gl.gl, RuntimeEnvironment.getApplication(), R.drawable.robot_mars);
    return sprite;
  }

  /**
   * Draws the batch, ends the frame and returns that frame's first draw call, whose arrays hold
   * only the vertices actually drawn.
   */
  private StandInGL.Draw draw(QuadBatch batch)
  {
    batch.draw(gl.gl);
    gl.endFrame();
    return gl.getLastFrame().get(0);
  }

  /**
   * Sizes compare exactly, since place rounds them; offsets may be halves and get a small
   * tolerance.
   */
  private static void assertPlaced(TextureSprite sprite, float x, float y, int width, int height)
  {
    assertEquals(width, sprite.width);
    assertEquals(height, sprite.height);
    assertEquals(x, sprite.offsetX, 0.01f);
    assertEquals(y, sprite.offsetY, 0.01f);
  }

  @Test
  public void framesAreSizedByTheirModesAndPlacedByTheirAlignments() throws Exception
  {
    SpriteLayout background = new SpriteLayout(0, 435, 1023, 272);
    background.widthMode = SizeMode.MATCH_HEIGHT;
    background.heightMode = SizeMode.MATCH_HEIGHT;
    background.horizontalAlign = Alignment.LEFT;
    background.verticalAlign = Alignment.BOTTOM;
    background.scaleX = 0.55f;
    background.scaleY = 0.65f;
    SpriteLayout robot = new SpriteLayout(2, 0, 333, 412);
    robot.widthMode = SizeMode.MATCH_HEIGHT;
    robot.heightMode = SizeMode.MATCH_WIDTH;
    robot.scaleX = 0.85f;
    robot.scaleY = 0.85f;
    SpriteLayout lines = new SpriteLayout(0, 715, 1023, 15);
    lines.horizontalAlign = Alignment.LEFT;
    lines.verticalAlign = Alignment.TOP;
    SpriteLayout part = new SpriteLayout(333, 0, 189, 184);
    TextureSprite sprite = sprite(background, robot, lines, part);

    // Both modes are MATCH_HEIGHT, so the factor is 800/272 ≈ 2.94. Then 1023 × 2.94 × 0.55 rounds
    // to 1655, 272 × 2.94 × 0.65 rounds to 520, and BOTTOM puts the top at 800 − 520 = 280.
    sprite.drawFrame(0, 480, 800);
    assertPlaced(sprite, 0, 280, 1655, 520);
    // The smaller of the two factors scales the robot, so it fits either way round.
    sprite.drawFrame(1, 480, 800);
    // A factor of 1.44 times 0.85 gives 408 by 505, centered at (480 − 408)/2 = 36 and (800 −
    // 505)/2 = 147.5.
    assertPlaced(sprite, 36, 147.5f, 408, 505);
    assertEquals(505 / 412f, Math.abs((float) sprite.height / sprite.texHeight), 0.001f);
    // Turned sideways, the height factor 480/412 ≈ 1.17 is the smaller one, giving 330 by 408.
    sprite.drawFrame(1, 800, 480);
    assertPlaced(sprite, 235, 36, 330, 408);
    // No modes and unit scales keep the texel size, 1023 by 15, at the top left.
    sprite.drawFrame(2, 480, 800);
    assertPlaced(sprite, 0, 0, 1023, 15);
    // Twice 189 by 184 is 378 by 368, centered at 51 and 216.
    sprite.drawFrameScaled(3, 480, 800, 2f);
    assertPlaced(sprite, 51, 216, 378, 368);
  }

  @Test
  public void aFlippedFrameShowsMirrored() throws Exception
  {
    SpriteLayout flipped = new SpriteLayout(100, 200, 50, 40);
    flipped.flip();
    // Both frames share one crop and only the second is flipped, so its left and right texture
    // coordinates trade places while top and bottom stay.
    TextureSprite sprite = sprite(new SpriteLayout(100, 200, 50, 40), flipped);
    QuadBatch batch = new QuadBatch();
    sprite.drawFrameScaled(0, 480, 800, 1f);
    sprite.addToBatch(batch, 0, 0);
    sprite.drawFrameScaled(1, 480, 800, 1f);
    sprite.addToBatch(batch, 0, 0);

    float[] uv = draw(batch).texCoords;
    float left = 100 / 1024f, right = 150 / 1024f, top = 200 / 1024f, bottom = 240 / 1024f;
    // Top left, bottom left, top right, top right, bottom left, bottom right.
    assertArrayEquals(new float[] { left, top, left, bottom, right, top, right, top, left, bottom,
        right, bottom }, java.util.Arrays.copyOfRange(uv, 0, 12), 1e-6f);
    assertArrayEquals(new float[] { right, top, right, bottom, left, top, left, top, right,
        bottom, left, bottom }, java.util.Arrays.copyOfRange(uv, 12, 24), 1e-6f);
  }

  /*
   * Left edges of the tiles that one animate call adds, checked to lie side by
   * side and to cover the area from 0 to 250.
   */
  private float[] tiles(ScrollAnimator animator, TextureSprite sprite, ScrollDirection direction,
      long now)
  {
    QuadBatch batch = new QuadBatch();
    // A duration of 1000 ms from time 0, so only now sets the shift.
    animator.animate(batch, sprite, direction, 1000, 0, now);
    float[] xy = draw(batch).vertices;
    float[] lefts = new float[xy.length / 12];
    for (int i = 0; i < lefts.length; i++)
    {
      // Each quad spans 12 floats: float 0 is its top left x and float 11 its bottom right y, the
      // frame's 10 px height at the top.
      lefts[i] = xy[i * 12];
      assertEquals(10f, xy[i * 12 + 11], 0.001f);
      if (i > 0)
      {
        assertEquals(lefts[i - 1] + 100, lefts[i], 0.001f);
      }
    }
    assertTrue(lefts[0] <= 0);
    assertTrue(lefts[lefts.length - 1] + 100 >= 250);
    return lefts;
  }

  @Test
  public void aScrollWrapsWithoutASeamAndCoversTheArea() throws Exception
  {
    SpriteLayout frame = new SpriteLayout(0, 0, 100, 10);
    frame.verticalAlign = Alignment.TOP;
    TextureSprite sprite = sprite(frame);
    sprite.drawFrame(0, 250, 100);
    ScrollAnimator animator = new ScrollAnimator();
    animator.setArea(250, 100);

    // The shift 250/1000 × 100 = 25 steps back to -75; 1250 ms wraps to the same 250 ms, so the
    // tiles repeat without a jump.
    assertArrayEquals(new float[] { -75, 25, 125, 225 },
        tiles(animator, sprite, ScrollDirection.RIGHT, 250), 0.001f);
    assertArrayEquals(new float[] { -75, 25, 125, 225 },
        tiles(animator, sprite, ScrollDirection.RIGHT, 1250), 0.001f);
    // Leftward the shift is -25, which is not positive, so the tiles start there and a tile at 275
    // would fall outside the area.
    assertArrayEquals(new float[] { -25, 75, 175 },
        tiles(animator, sprite, ScrollDirection.LEFT, 250), 0.001f);
    animator.setOffsetX(-130);
    // -130 % 100 = -30 whatever the time; later, adding the leftward shift gives -155, which
    // leaves -55 and needs a fourth tile.
    assertArrayEquals(new float[] { -30, 70, 170 },
        tiles(animator, sprite, ScrollDirection.NONE_FILL_RIGHT, 250), 0.001f);
    assertArrayEquals(new float[] { -30, 70, 170 },
        tiles(animator, sprite, ScrollDirection.NONE_FILL_RIGHT, 750), 0.001f);
    assertArrayEquals(new float[] { -55, 45, 145, 245 },
        tiles(animator, sprite, ScrollDirection.LEFT, 250), 0.001f);
  }

  @Test
  public void eachQuadKeepsTheColorItWasAddedIn() throws Exception
  {
    TextureSprite sprite = sprite(new SpriteLayout(0, 0, 10, 10));
    sprite.drawFrame(0, 100, 100);
    QuadBatch batch = new QuadBatch();
    batch.setColor(0.9f, 0.9f, 0.9f, 1f);
    sprite.addToBatch(batch, 0, 0);
    // reset drops the first quad but keeps the 0.9 grey for the next one.
    batch.reset();
    sprite.addToBatch(batch, 0, 0);
    batch.setColor(1f, 1f, 1f, 0.4f);
    sprite.addToBatch(batch, 0, 0);

    float[] colors = draw(batch).colors;
    // Two quads of six vertices with four floats each, though the batch's arrays have room for 16
    // quads.
    assertEquals(2 * 6 * 4, colors.length);
    for (int vertex = 0; vertex < 12; vertex++)
    {
      float[] expected = vertex < 6 ? new float[] { 0.9f, 0.9f, 0.9f, 1f }
          : new float[] { 1f, 1f, 1f, 0.4f };
      assertArrayEquals(expected,
          java.util.Arrays.copyOfRange(colors, vertex * 4, vertex * 4 + 4), 1e-6f);
    }
  }

  @Test
  public void aDrawableThatCannotBeDecodedThrowsTextureLoadException()
  {
    TextureSprite sprite = new TextureSprite();
    try
    {
      sprite.loadTexture(gl.gl, RuntimeEnvironment.getApplication(), 0x7f0a0fff); // no such drawable
      fail();
    } catch (TextureLoadException expected)
    {
      // The failed load never generated a texture name, so the sprite reports that it is not
      // loaded.
      assertFalse(sprite.isLoaded());
    }
  }
}
