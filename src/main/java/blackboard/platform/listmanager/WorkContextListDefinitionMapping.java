/*
 * Links a list definition to a work context, with its own id. Equality and hashCode depend only on
 * that id, so two mappings are equal whenever their ids match, whatever they link. toString prints
 * all three ids in external form.
 */
package blackboard.platform.listmanager;

import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Mapping table for ListDefinitions to Work Contexts. 
 *
 */
public class WorkContextListDefinitionMapping
{
	public static final DataType DATA_TYPE = new DataType(WorkContextListDefinitionMapping.class);
	
	private Id _workContextId;
	private Id _listDefinitionId;
	private Id _id;

	public WorkContextListDefinitionMapping() {
	}
	
  /**
   * Takes the list definition id first and the work context id second, the reverse of the field
   * order.
   */
  public WorkContextListDefinitionMapping(Id listDefinitionId, Id workContextId) {
    _workContextId = workContextId;
    _listDefinitionId = listDefinitionId;
  }

  public DataType getDataType()
  {
  	return DATA_TYPE;
  }
  public Id getWorkContextId()
	{
	  return _workContextId;
	}
	
	public Id getListDefinitionId()
	{
	  return _listDefinitionId;
	}

	public Id getId()
	{
	  return _id;
	}

	public void setWorkContextId(Id id)
	{
		_workContextId = id;
	}

	public void setListDefinitionId(Id defId)
	{
	  _listDefinitionId = defId;
	}

	public void setId(Id id)
	{
	  _id = id;
	}	

  /**
   * Compares only _id and requires an exact class match, so a subclass instance never equals a
   * base instance. A mapping whose _id is null throws NullPointerException when equals reaches the
   * id comparison.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || obj.getClass() != this.getClass()) return false;
    WorkContextListDefinitionMapping test = (WorkContextListDefinitionMapping)obj;
    return _id.equals(test._id);
  }

  /**
   * Throws NullPointerException while _id is null, so set the id before putting a mapping in a
   * hash-based set or map.
   */
  @Override
  public int hashCode() {
    int hash = _id.hashCode();
    return hash;
  }

  /**
   * Writes the class name, then one "name = value;" line per id, showing "null" for unset ids, all
   * inside brackets.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(this.getClass().getName()).append("\n")
        .append("[");
    sb.append("_id = ").append(null == _id ? "null" : _id.toExternalString()).append(";\n");
    sb.append("_workContextId = ").append(null == _workContextId ? "null" : _workContextId.toExternalString()).append(";\n");
    sb.append("_listDefinitionId = ").append(null == _listDefinitionId ? "null" : _listDefinitionId.toExternalString()).append(";\n");
    sb.append("]\n");
    return sb.toString();
  }

}
