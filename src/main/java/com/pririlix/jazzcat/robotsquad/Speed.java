package com.pririlix.jazzcat.robotsquad;

/*
 * Speed levels, from fast to stationary.
 */

public enum Speed
{
  /**
   * ordinal() grows as speed drops: FAST is 0 and STATIONARY is 3.
   */
  FAST, MEDIUM, SLOW, STATIONARY;
}
