/*
 * HOLD is the state an EnvelopeEvent starts in.
 */
package com.pririlix.graphics;

/*
 * States of an envelope event.
 */

public enum EnvelopeState
{
  HOLD,
  RELEASE_1;
}
