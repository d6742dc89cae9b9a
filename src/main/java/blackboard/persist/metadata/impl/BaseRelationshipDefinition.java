/*
 * Plain bean for a relationship attribute definition: name, label, description, owning entity type
 * and the Relationship that carries the values. Every flag is fixed: it is never custom,
 * enumerated, external, secure or system-required, and it is always writable.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.metadata.Relationship;
import blackboard.persist.metadata.RelationshipAttributeDefinition;

/**
 * A relationship attribute registered from the relationship configuration file.
 */
public class BaseRelationshipDefinition implements RelationshipAttributeDefinition
{
  public static final DataType DATA_TYPE = new DataType(RelationshipAttributeDefinition.class);

  private Id _id = Id.newId(DATA_TYPE);
  private String _name;
  private String _label;
  private String _description;
  private DataType _dataType;
  private Relationship<?, ?, ?> _relationship;

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getId()
  {
    return _id;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public String getLabel()
  {
    return _label;
  }

  public void setLabel(String label)
  {
    _label = label;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    _description = description;
  }

  /**
   * The entity type the relationship belongs to.
   */
  public DataType getEntityDataType()
  {
    // Returns the type given to setDataType, not DATA_TYPE, which getDataType returns for the
    // definition itself.
    return _dataType;
  }

  public void setDataType(DataType dataType)
  {
    _dataType = dataType;
  }

  public Relationship<?, ?, ?> getRelationship()
  {
    return _relationship;
  }

  public void setRelationship(Relationship<?, ?, ?> relationship)
  {
    _relationship = relationship;
  }

  /**
   * Fixed false, so the creation manager's deploy, which requires isCustom, rejects these
   * definitions.
   */
  public boolean isCustom()
  {
    return false;
  }

  public boolean isEnumerated()
  {
    return false;
  }

  public boolean isExternal()
  {
    return false;
  }

  public boolean isSecure()
  {
    return false;
  }

  public boolean isSystemRequired()
  {
    return false;
  }

  public boolean isWritable()
  {
    return true;
  }
}
