package blackboard.data.gradebook.impl;

import blackboard.persist.DataType;

/**
 * A grade as the old gradebook handles it: it can be read as a number and names the scale type it
 * belongs to.
 */
public interface Grade
{
  public Grade asNumber();

  /**
   * Names the scale DataType a grade fits, not a scale instance.
   */
  public DataType getValidScaleType();
}
