package blackboard.data.gradebook.impl;

import blackboard.data.IBbObject;
import blackboard.persist.DataType;

/**
 * A scale that maps raw scores to scaled values and display strings, and validates raw scores and
 * view strings against its bounds.
 */
public interface IOutcomeDefinitionScale extends IBbObject
{

  public abstract DataType getDataType();

  public abstract String getTitle();

  public abstract void setTitle(String s);

  public abstract float getScaledScore(float f);

  public abstract String getViewString(float f);

  public abstract boolean validateRawScore(float f);

  public abstract boolean validateScoreView(String s);

  public abstract float getRawScoreUpperBound();

  public abstract float getRawScoreLowerBound();

  public abstract void setRawScoreUpperBound(float f);

  public abstract void setRawScoreLowerBound(float f);

  /**
   * This data type is built from the OutcomeDefinitionScale class, not from this interface, so it
   * matches the scale type.
   */
  public static final DataType DATA_TYPE = new DataType(blackboard.data.gradebook.impl.OutcomeDefinitionScale.class);

}
