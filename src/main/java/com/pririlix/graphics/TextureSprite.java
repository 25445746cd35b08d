/*
 * Holds an atlas bitmap with its GL texture name, a list of frame layouts and a list of effects.
 * drawFrame or drawFrameScaled picks the current frame and computes its size and position into the
 * public fields. addToBatch and ScrollAnimator then read those fields, so one of the two must run
 * before addToBatch. The bitmap stays in memory after upload so that markDirty can have
 * bindTexture upload it again. release drops both the bitmap and the texture name, and reload
 * decodes the remembered drawable afresh.
 */
package com.pririlix.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/*
 * One texture atlas with the frames cut from it and the animations that play
 * them. drawFrame and drawFrameScaled make a frame current and place it on
 * the screen; addToBatch adds the current frame as a quad.
 */

public final class TextureSprite
{
  // Place and size on screen of the current frame.
  public float offsetX;
  public float offsetY;
  public int width;
  public int height;
  // Height of the current frame's crop in the texture, negative as the crop runs upwards.
  public int texHeight;

  private final List<SpriteLayout> frames = new ArrayList<SpriteLayout>();
  private final List<WeightedAnimation> effects = new ArrayList<WeightedAnimation>();
  private SpriteLayout current;
  private int drawableId;
  private Bitmap bitmap;
  private int textureId;
  private int textureWidth;
  private int textureHeight;
  /**
   * Set by markDirty and cleared by every bindTexture, whether or not that bind uploaded.
   */
  private boolean dirty;

  public final void addFrame(SpriteLayout frame)
  {
    frames.add(frame);
  }

  public final void addEffect(WeightedAnimation effect)
  {
    effects.add(effect);
  }

  public final List<SpriteLayout> getFrames()
  {
    return frames;
  }

  /*
   * Decodes the drawable unscaled and uploads it as a new GL texture.
   */

  public final void loadTexture(GL10 gl, Context context, int drawableId)
      throws TextureLoadException
  {
    // Stored before decoding, so reload retries this drawable even when this load fails.
    this.drawableId = drawableId;
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Keeps the bitmap at its texel size regardless of screen density, so crop rectangles given in
    // texels match it.
    options.inScaled = false;
    Bitmap decoded = null;
    try
    {
      decoded = BitmapFactory.decodeResource(context.getResources(), drawableId, options);
    } catch (Resources.NotFoundException e)
    {
      // Left null: a missing drawable cannot be decoded either.
    }
    if (decoded == null)
    {
      throw new TextureLoadException("Cannot decode drawable " + drawableId);
    }
    bitmap = decoded;
    textureWidth = decoded.getWidth();
    textureHeight = decoded.getHeight();
    int[] names = new int[1];
    // A fresh texture name on every call, including each reload.
    gl.glGenTextures(1, names, 0);
    textureId = names[0];
    upload(gl);
  }

  public final void reload(GL10 gl, Context context) throws TextureLoadException
  {
    loadTexture(gl, context, drawableId);
  }

  public final boolean isLoaded()
  {
    return textureId != 0;
  }

  /*
   * Has the loaded texture uploaded again at its next bind.
   */

  public final void markDirty()
  {
    dirty = true;
  }

  /*
   * Forgets the texture, whose GL context is gone, so that it is loaded again.
   */

  public final void release()
  {
    textureId = 0;
    bitmap = null;
    dirty = false;
  }

  public final void bindTexture(GL10 gl)
  {
    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    // After release the bitmap is gone, so a dirty flag then uploads nothing.
    if (dirty && bitmap != null)
    {
      upload(gl);
    }
    dirty = false;
  }

  public static void unbindTexture(GL10 gl)
  {
    gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
  }

  /*
   * Makes the frame current, sized by its size modes and scale and placed by
   * its alignments.
   */

  public final void drawFrame(int frame, int screenWidth, int screenHeight)
  {
    SpriteLayout layout = frames.get(frame);
    // Each mode gives a factor, with modes other than the two MATCH ones giving 1, and the smaller
    // factor wins. For example, a 333 by 412 frame with MATCH_HEIGHT and MATCH_WIDTH on a 480 by
    // 800 screen takes min(800/412, 480/333) ≈ 1.44.
    float scale = Math.min(
        modeScale(layout.widthMode, layout, screenWidth, screenHeight),
        modeScale(layout.heightMode, layout, screenWidth, screenHeight));
    // The per-axis scales apply after the fit, so they can change the aspect ratio;
    // drawFrameScaled skips them.
    place(layout, layout.width * scale * layout.scaleX,
        layout.height * scale * layout.scaleY, screenWidth, screenHeight);
  }

  /*
   * Makes the frame current at its texel size times scale.
   */

  public final void drawFrameScaled(int frame, int screenWidth,
      int screenHeight, float scale)
  {
    SpriteLayout layout = frames.get(frame);
    place(layout, layout.width * scale, layout.height * scale,
        screenWidth, screenHeight);
  }

  /*
   * Adds the current frame with its top left corner at x, y; its crop gives
   * the texture coordinates, so a flipped frame shows mirrored.
   */

  public final void addToBatch(QuadBatch batch, float x, float y)
  {
    SpriteLayout crop = current;
    // The quad's size comes from the placed width and height, not from the crop, so the crop is
    // stretched to fit. The top edge takes cropBottom + cropHeight and the bottom edge takes
    // cropBottom, so with a negative crop height the top gets the smaller v.
    batch.addQuad(x, y, x + width, y + height,
        crop.cropX / (float) textureWidth,
        (crop.cropBottom + crop.cropHeight) / (float) textureHeight,
        (crop.cropX + crop.cropWidth) / (float) textureWidth,
        crop.cropBottom / (float) textureHeight);
  }

  public final void drawEffect(int effect, QuadBatch batch, long startTime,
      long now, float x, float y, int screenWidth, int screenHeight, float scale)
  {
    effects.get(effect).draw(batch, this, x, y, screenWidth, screenHeight,
        startTime, now, scale);
  }

  private static float modeScale(SizeMode mode, SpriteLayout layout,
      int screenWidth, int screenHeight)
  {
    switch (mode)
    {
      case MATCH_HEIGHT:
        return screenHeight / (float) layout.height;
      case MATCH_WIDTH:
        return screenWidth / (float) layout.width;
      default:
        return 1.0f;
    }
  }

  private void place(SpriteLayout layout, float frameWidth, float frameHeight,
      int screenWidth, int screenHeight)
  {
    current = layout;
    // Sizes are rounded to whole pixels before alignment, so a centered offset can end in .5: (800
    // − 505) / 2 is 147.5.
    width = Math.round(frameWidth);
    height = Math.round(frameHeight);
    texHeight = layout.cropHeight;
    // The free space goes negative for a frame larger than the screen; LEFT and TOP still give 0,
    // while CENTER, RIGHT and BOTTOM give a negative offset.
    offsetX = align(layout.horizontalAlign, screenWidth - width);
    offsetY = align(layout.verticalAlign, screenHeight - height);
  }

  /*
   * Place on an axis whose free space is given: LEFT and TOP at 0, RIGHT and
   * BOTTOM at the far edge, CENTER in the middle.
   */

  private static float align(Alignment alignment, int space)
  {
    switch (alignment)
    {
      case RIGHT:
      case BOTTOM:
        return space;
      case CENTER:
        return space / 2f;
      default:
        return 0;
    }
  }

  private void upload(GL10 gl)
  {
    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
    // Every upload reads the whole bitmap into an int array of width times height entries.
    int[] colors = new int[textureWidth * textureHeight];
    bitmap.getPixels(colors, 0, textureWidth, 0, 0, textureWidth, textureHeight);
    // A new ByteBuffer is big-endian, so putInt writes the rotated value's high byte first:
    // 0x80FF0000 becomes 0xFF000080 and is written as FF 00 00 80.
    ByteBuffer pixels = ByteBuffer.allocateDirect(colors.length * 4);
    for (int color : colors)
    {
      // ARGB to the R, G, B, A bytes of GL_RGBA.
      pixels.putInt((color << 8) | (color >>> 24));
    }
    pixels.position(0);
    gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, textureWidth,
        textureHeight, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
  }
}
