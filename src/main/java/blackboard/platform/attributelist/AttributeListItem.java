/*
 * One base object's row in an attribute list: its id and data type, the attribute names, and the
 * values keyed by attribute name.
 */
package blackboard.platform.attributelist;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Map;
import java.util.Set;

public interface AttributeListItem
{
  public Id getBaseObjectId();
  public Set<String> getAttributeNames();
  public Map<String, Object> getValues();
  public DataType getBaseDataType();
  
  Object getValuesAsObject();
  Object getValuesAsObject(String attributeName);
}
