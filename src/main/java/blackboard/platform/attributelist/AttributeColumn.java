package blackboard.platform.attributelist;

import blackboard.persist.metadata.PropertyAttributeDefinition;

/**
 * An AttributeColumn represents a single data value in an AttributeList. For each base object that corresponds to a
 * given list, there will be N number of AttributeColumns corresponding to the columns in an item displayed in a list.
 */
public interface AttributeColumn
{
  /**
   * Reference columns take this attribute from an entity joined to the list's base entity.
   */
  PropertyAttributeDefinition getAttribute();

  boolean isReference();
}
