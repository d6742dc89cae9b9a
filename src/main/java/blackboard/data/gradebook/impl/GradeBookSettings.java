package blackboard.data.gradebook.impl;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A course's old gradebook settings (table gradebook_settings): which student name and id columns
 * show, whether averages and comments show, and how the total is weighted.
 */
public class GradeBookSettings
  extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(GradeBookSettings.class);

  public GradeBookSettings()
  {
    super();
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    // Both name-order flags are kept on their own; the defaults show last name first.
    _bbAttributes.setBoolean("LastFirstInd", true);
    _bbAttributes.setBoolean("FirstLastInd", false);
    _bbAttributes.setBoolean("UserIdInd", false);
    _bbAttributes.setBoolean("StudentIdInd", false);
    _bbAttributes.setBoolean("DisplayAvgInd", false);
    _bbAttributes.setBoolean("DisplayCommentsInd", false);
    // A new setting weighs by category, because DEFAULT is defined as CATEGORY.
    _bbAttributes.setBbEnum("WeightedBy", WeightType.DEFAULT);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Whether the total weighs each category or each column.
   */
  public static final class WeightType
    extends BbEnum
  {
    private static final long serialVersionUID = 1L;

    private WeightType(String name)
    {
      super(name);
    }

    public static final WeightType CATEGORY = new WeightType("CATEGORY");
    public static final WeightType ITEM = new WeightType("ITEM");
    /**
     * Must stay below CATEGORY, since static fields initialise in textual order and CATEGORY has
     * to exist when defineDefault runs.
     */
    public static final WeightType DEFAULT = (WeightType) defineDefault(CATEGORY);
  }
}
