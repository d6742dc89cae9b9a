/*
 * Holds a gradebook category's fields in the BbObject attribute store, set to defaults by the
 * constructor. The defaults are an unset course id, the given title, a null description, zero
 * weight, user-defined, not calculated, scorable, and creation and modification times taken at
 * construction. Accessors cover the course id, the title, and the user-defined and calculated
 * flags.
 */
package blackboard.data.gradebook.impl;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * Gradebook category (table gradebook_type): columns are grouped and weighted by category.
 */
public class OutcomeDefinitionCategory
  extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(OutcomeDefinitionCategory.class);

  public OutcomeDefinitionCategory()
  {
    // The no-argument form delegates with a null title, so the title stays null until setTitle is
    // called.
    this(null);
  }

  public OutcomeDefinitionCategory(String title)
  {
    super();
    _bbAttributes.setId("courseId", Id.UNSET_ID);
    _bbAttributes.setString("title", title);
    _bbAttributes.setString("description", null);
    _bbAttributes.setFloat("weight", 0.0f);
    _bbAttributes.setBoolean("isUserDefined", true);
    _bbAttributes.setBoolean("isCalculated", false);
    _bbAttributes.setBoolean("isScorable", true);
    // Each date comes from its own Calendar.getInstance call, so both hold the local time at
    // construction and may differ by a few milliseconds.
    _bbAttributes.setCalendar("dateCreated", Calendar.getInstance());
    _bbAttributes.setCalendar("dateModified", Calendar.getInstance());
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getCourseId()
  {
    // Reads with getId rather than a safe accessor, unlike MessageLabel.
    return _bbAttributes.getId("courseId");
  }

  public void setCourseId(Id courseId)
  {
    _bbAttributes.setId("courseId", courseId);
  }

  public String getTitle()
  {
    return _bbAttributes.getString("title");
  }

  public void setTitle(String title)
  {
    _bbAttributes.setString("title", title);
  }

  public boolean isUserDefined()
  {
    return _bbAttributes.getBoolean("isUserDefined");
  }

  public void setUserDefined(boolean userDefined)
  {
    _bbAttributes.setBoolean("isUserDefined", userDefined);
  }

  public boolean isCalculated()
  {
    return _bbAttributes.getBoolean("isCalculated");
  }
}
