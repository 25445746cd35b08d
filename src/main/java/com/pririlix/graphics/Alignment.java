/*
 * Alignment choices SpriteLayout holds for horizontal and vertical placement.
 */
package com.pririlix.graphics;

/*
 * Spirte alignment property.
 */

public enum Alignment 
{
  FILL, 
  CENTER, 
  LEFT, 
  RIGHT, 
  TOP, 
  BOTTOM, 
  RIGHT_EDGE_TO_CENTER;
}
