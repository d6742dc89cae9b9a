/*
 * Wraps a Grade as a numeric grade: asNumber returns this object, and getValidScaleType returns
 * null.
 */
package blackboard.data.gradebook.impl;

import blackboard.persist.DataType;

public class NumericGrade extends GenericGrade
{

  public NumericGrade(Grade grade)
  {
    super(grade);
  }

  public Grade asNumber()
  {
    return this;
  }

  public DataType getValidScaleType()
  {
    return null;
  }
}
