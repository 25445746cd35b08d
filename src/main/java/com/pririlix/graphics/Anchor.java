/*
 * Anchor positions; SpriteLayout keeps two, both defaulting to ANCHOR_CENTER.
 */
package com.pririlix.graphics;

public enum Anchor
{
      ANCHOR_TOP_MIDDLE,
      ANCHOR_TOP_LEFT,
      ANCHOR_TOP_RIGHT,
      ANCHOR_BOTTOM_MIDDLE,
      ANCHOR_BOTTOM_LEFT,
      ANCHOR_BOTTOM_RIGHT,
      ANCHOR_CENTER;
}
