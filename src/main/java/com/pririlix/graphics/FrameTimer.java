/*
 * Keeps only the name given at construction and has no other state.
 */
package com.pririlix.graphics;

/*
 * Named timer for the frames of a renderer.
 */

public final class FrameTimer
{
  private final String name;

  public FrameTimer(String name)
  {
    this.name = name;
  }
}
