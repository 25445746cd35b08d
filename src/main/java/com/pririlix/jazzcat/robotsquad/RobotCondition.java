package com.pririlix.jazzcat.robotsquad;

/*
 * Condition levels, from perfect to dirty.
 */

public enum RobotCondition
{
  /**
   * ordinal() grows as condition worsens: PERFECT is 0 and DIRTY is 4.
   */
  PERFECT, GOOD, SKETCHY, POOR, DIRTY;
}
