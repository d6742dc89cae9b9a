package blackboard.persist.metadata;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;

/**
 * Describes one attribute of an entity type: a property stored in a column, or a relationship to
 * other objects.
 */
public interface AttributeDefinition extends Identifiable
{
  /**
   * Where the definition comes from: the product's own columns, an installation's custom
   * attributes, or system-only ones.
   */
  public enum DefinitionType
  {
    Core, Custom, System
  }

  public enum Status
  {
    Active, Inactive
  }

  String getName();

  String getLabel();

  String getDescription();

  DataType getEntityDataType();

  /**
   * BasePropertyDefinition returns true only for the Custom definition type.
   */
  boolean isCustom();

  boolean isEnumerated();

  boolean isExternal();

  boolean isSecure();

  boolean isSystemRequired();

  /**
   * BaseRelationshipDefinition always returns true. BasePropertyDefinition returns true unless it
   * is set otherwise.
   */
  boolean isWritable();
}
