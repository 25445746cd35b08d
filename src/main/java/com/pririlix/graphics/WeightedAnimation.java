package com.pririlix.graphics;

import java.util.Random;

/*
 * Animation tool for keeping track of an animation with different timing
 * duration for different frames.
 */

public final class WeightedAnimation
{
  /**
   * Prefix sums of durations: durations 100, 50, 200 give 100, 150, 350 and totalDuration 350.
   */
  private long cumulativeDurations[];
  private long durations[];
  private long totalDuration;
  private boolean shuffleEnabled = false;
  private int lastIndex = -1;
  private int frameIds[];
  private int frameCount;
  private Random random = new Random();
  
  /*
   * Creates an animation object that can hold a maximum completeAnimation of
   * size frames.
   */
  
  public WeightedAnimation(int size)
  {
    frameIds = new int[size];
    durations = new long[size];
    cumulativeDurations = new long[size];
    frameCount = 0;
  }
  
  /*
   * Enables shuffle mode for this animation. The frame order is shuffled
   * each time the current frame changes.
   */
  
  public final void enableShuffle()
  {
    shuffleEnabled = true;
  }
  
  /*
   * Adds a frameId to the animation sequence along with a duration.
   */

  public final void addFrame(int frameId, int duration)
  {
    // Adding more frames than the constructor size throws ArrayIndexOutOfBoundsException.
    frameIds[frameCount] = frameId;
    durations[frameCount] = duration;
    frameCount++;
    
    // The prefix sums are rebuilt from scratch on every add.
    totalDuration = 0;
    for (int index = 0; index < frameCount; index++)
    {
      if (index == 0)
      {
        cumulativeDurations[index] = durations[index];
      } else
      {
        cumulativeDurations[index] = cumulativeDurations[index - 1]
            + durations[index];
      }
      totalDuration += durations[index];
    }
  }
  
  /*
   * Draws the current frame from a frame in the animation sequence
   * depending on the amount of time that has elapsed and the duration of the
   * frames. The frame is scaled by multiplying scale to the source grid size.
   */

  public final void draw(QuadBatch batch, TextureSprite sprite, float x,
      float y, float gridSizeX, float gridSizeY, long startTime, long now,
      float scale)
  {
    int index = 0;
    // At least one frame must be added before drawing, because a zero totalDuration makes this
    // modulo throw ArithmeticException.
    long elapsed = (now - startTime) % totalDuration;
    
    // A boundary value stays in the earlier frame. With the sums above, elapsed 100 gives index 0
    // and elapsed 120 gives index 1.
    while (elapsed > cumulativeDurations[index])
      index++;
    
    index = index % frameCount;
    
    // Frame ids are reshuffled only when the slot changes, so the frame drawn is the one now in
    // that slot.
    if (shuffleEnabled && index != lastIndex)
    {
      for (int i = 0; i < frameCount; i++)
      {
        int temp = frameIds[i];
        int swapIndex = random.nextInt(frameCount);
        frameIds[i] = frameIds[swapIndex];
        frameIds[swapIndex] = temp;
      }
    }
    
    // An id of -1 draws nothing, but lastIndex is still updated.
    if (frameIds[index] != -1)
    {
      sprite.drawFrameScaled(frameIds[index], (int) gridSizeX, (int) gridSizeY,
          scale);
      sprite.addToBatch(batch, sprite.offsetX + x, sprite.offsetY + y);
    }
    
    lastIndex = index;
  }
}
