/*
 * Keeps a horizontal offset and an area width, and on each animate call adds copies of the
 * sprite's current frame to a batch, shifted by how far the current period has run.
 */
package com.pririlix.graphics;

/*
 * Parallax scroller: tiles a sprite's current frame across an area and moves
 * the tiles by one tile width per duration, so a layer scrolls without a seam.
 */

public final class ScrollAnimator
{
  private float offsetX;
  private int areaWidth;

  public final ScrollAnimator resetOffset()
  {
    offsetX = 0;
    return this;
  }

  public final ScrollAnimator setOffsetX(float offsetX)
  {
    this.offsetX = offsetX;
    return this;
  }

  /*
   * The tiles run across the area's width; its height takes no part.
   */

  public final void setArea(int width, int height)
  {
    areaWidth = width;
  }

  /*
   * Adds the sprite's current frame, where drawFrame placed it vertically, as
   * tiles side by side from the offset across the whole area width.
   */

  public final void animate(QuadBatch batch, TextureSprite sprite,
      ScrollDirection direction, int durationMs, long startTime, long now)
  {
    int tile = Math.abs(sprite.width);
    if (tile == 0)
    {
      return;
    }
    float shift = 0;
    if (direction != ScrollDirection.NONE_FILL_RIGHT)
    {
      // durationMs must be nonzero here. The shift is the fraction of the current period times one
      // tile: 250 ms into 1000 ms with a 100 px tile gives 25.
      shift = ((now - startTime) % durationMs) / (float) durationMs * tile;
      if (direction == ScrollDirection.LEFT)
      {
        shift = -shift;
      }
    }
    // First tile at or left of the area's left edge, so the tiles cover it.
    float x = (offsetX + shift) % tile;
    // Java's remainder keeps the dividend's sign, so x lies in (-tile, tile), and a positive x
    // steps back one tile: offset 0 with shift 25 gives 25 and then -75.
    if (x > 0)
    {
      x -= tile;
    }
    for (; x < areaWidth; x += tile)
    {
      sprite.addToBatch(batch, x, sprite.offsetY);
    }
  }
}
