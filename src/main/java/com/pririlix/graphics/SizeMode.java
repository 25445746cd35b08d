package com.pririlix.graphics;

/*
 * Generic sizing mode for entities.
 */

public enum SizeMode
{
  /**
   * SpriteLayout starts both width and height in NATIVE mode.
   */
  MATCH_HEIGHT,
  MATCH_WIDTH,
  FILL,
  NATIVE,
  MATCH_HALF_WIDTH,
  MATCH_HALF_WIDTH_ROTATED,
  FILL_ROTATED,
  FILL_HALF_WIDTH;
}
