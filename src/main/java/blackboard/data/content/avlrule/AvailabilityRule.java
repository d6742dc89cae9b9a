/*
 * Describes an availability rule: a title and a content id kept in the attribute store, plus a
 * plain list of criteria kept outside it. Callers set the two fields and fill the list that
 * getAvailabilityCriteria returns.
 */
package blackboard.data.content.avlrule;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import java.util.ArrayList;
import java.util.List;

public class AvailabilityRule extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(AvailabilityRule.class);

  public AvailabilityRule()
  {
    _bbAttributes.setString("Title", "");
    _bbAttributes.setId("ContentId", Id.UNSET_ID);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }

  public void setTitle(String value)
  {
    _bbAttributes.setString("Title", value);
  }

  public Id getContentId()
  {
    return _bbAttributes.getSafeId("ContentId");
  }

  public void setContentId(Id value)
  {
    _bbAttributes.setId("ContentId", value);
  }
  /**
   * Not an attribute, so it is outside the attribute store; the getter returns this same list, so
   * adding to it changes the rule, and the setter keeps whatever reference it is given, null
   * included.
   */
  private List<AvailabilityCriteria> _criteria = new ArrayList<AvailabilityCriteria>();

  public List<AvailabilityCriteria> getAvailabilityCriteria()
  {
    return _criteria;
  }

  public void setAvailabilityCriteria(List<AvailabilityCriteria> criteria)
  {
    _criteria = criteria;
  }
}
