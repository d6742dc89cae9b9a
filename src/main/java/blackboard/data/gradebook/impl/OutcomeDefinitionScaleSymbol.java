package blackboard.data.gradebook.impl;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * One symbol of a tabular scale (table gradebook_symbol): the symbol shown for percentages between
 * its lower and upper bound, and the percentage it stands for when entered.
 */
public class OutcomeDefinitionScaleSymbol
  extends BbObject
{
  /**
   * One shared DataType per class; getDataType returns it.
   */
  public static final DataType DATA_TYPE = new DataType(OutcomeDefinitionScaleSymbol.class);

  public OutcomeDefinitionScaleSymbol()
  {
    super();
    _bbAttributes.setId("ScaleId", Id.UNSET_ID);
    _bbAttributes.setString("Symbol", null);
    // Until set, the translation and both bounds are 0, which gives a zero-width range.
    _bbAttributes.setFloat("AbsoluteTranslation", 0.0f);
    _bbAttributes.setFloat("LowerBound", 0.0f);
    _bbAttributes.setFloat("UpperBound", 0.0f);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getScaleId()
  {
    return _bbAttributes.getId("ScaleId");
  }

  public void setScaleId(Id scaleId)
  {
    // Links the symbol to its scale by id only; addSymbol on the scale does not set this.
    _bbAttributes.setId("ScaleId", scaleId);
  }

  public String getSymbol()
  {
    return _bbAttributes.getString("Symbol");
  }

  public float getAbsoluteTranslation()
  {
    return _bbAttributes.getFloat("AbsoluteTranslation");
  }

  public float getLowerBound()
  {
    return _bbAttributes.getFloat("LowerBound");
  }

  public float getUpperBound()
  {
    return _bbAttributes.getFloat("UpperBound");
  }
}
