/*
 * Starts in HOLD; setState replaces the state and records the caller's time together, so the two
 * always change at once.
 */
package com.pririlix.graphics;

/*
 * An event that holds until it is released, remembering when its state changed.
 */

public class EnvelopeEvent
{
  private EnvelopeState state = EnvelopeState.HOLD;
  private long stateTime;

  public EnvelopeState getState()
  {
    return state;
  }

  public void setState(EnvelopeState state, long time)
  {
    this.state = state;
    this.stateTime = time;
  }
}
