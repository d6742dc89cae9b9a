/*
 * Describes one column by an attribute name, the key of the entity that owns that attribute, and a
 * reference flag, placed under a parent column set and given its own id once set. getAttribute
 * turns the entity key into a data type through the entity type registry and then asks the
 * attribute definition manager for the property of that name. Because of that lookup, the name and
 * the key should both be set before getAttribute is called.
 */
package blackboard.platform.attributelist;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;

public class PermanentColumnDefinition implements AttributeColumn
{
  /**
   * Data type built from this class itself.
   */
  public static final DataType DATA_TYPE = new DataType(PermanentColumnDefinition.class);
  
  /**
   * Stays null until setId is called; neither constructor assigns it.
   */
  private Id _id = null; 
  private Id _parentColumnSetId = null;
  
  public String _attributeName = null;
  public String _attributeEntityKey = null;
  public boolean _reference = false;

  /**
   * Leaves every field at its default, so the values have to come through the setters.
   */
  public PermanentColumnDefinition() {};
  
  public PermanentColumnDefinition(Id parentColumnSetId, String name, String entityKey, boolean reference)
  {
    _parentColumnSetId = parentColumnSetId;
    _attributeName = name;
    _attributeEntityKey = entityKey;
    _reference = reference;
  }
  
  @Override
  public PropertyAttributeDefinition getAttribute()
  {
    return AttributeDefinitionManagerFactory.getInstance().getPropertyDefinition(
        EntityTypeRegistryFactory.getInstance().getDataType(_attributeEntityKey), _attributeName);
  }
  
  @Override
  public String toString()
  {
    StringBuilder buf = new StringBuilder();
    buf.append("[PermanentColumnDefinition [");
    // Reads through the getters, so unset fields print as "null".
    buf.append("attributeName: " + getAttributeName() + "; ");
    buf.append("attributeEntityKey: " + getAttributeEntityKey() + "; ");
    buf.append("isReference: " + this.isReference() + "; ");
    buf.append("id: " + getId() + "; ");
    buf.append("parentColumnSetId: " + getParentColumnSetId() + "; ");
    buf.append("]");
    return buf.toString();
  }

  
  public Id getId()
  {
    return _id;
  }

  public Id getParentColumnSetId()
  {
    return _parentColumnSetId;
  }

  public String getAttributeName()
  {
    return _attributeName;
  }

  public String getAttributeEntityKey()
  {
    return _attributeEntityKey;
  }

  @Override
  public boolean isReference()
  {
    return _reference;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  public void setParentColumnSetId(Id parentColumnSetId)
  {
    _parentColumnSetId = parentColumnSetId;
  }

  public void setAttributeName(String attributeName)
  {
    _attributeName = attributeName;
  }

  public void setAttributeEntityKey(String entityType)
  {
    _attributeEntityKey = entityType;
  }

  public void setReference(boolean reference)
  {
    _reference = reference;
  }
}
