/*
 * NONE_FILL_RIGHT ignores time, so the tiles stand at the animator's offset.
 */
package com.pririlix.graphics;

/*
 * Direction in which a ScrollAnimator moves its tiles.
 */

public enum ScrollDirection
{
  LEFT,
  RIGHT,
  NONE_FILL_RIGHT;
}
