package blackboard.persist.metadata.impl;

import blackboard.data.BbObjectDef;

/**
 * Attribute definition for EnumeratedAttributeType object.
 * 
 */
public interface EnumeratedAttributeTypeDef extends BbObjectDef
{
  /** Name attribute name */
  public static final String NAME = "name";

  /** ValueType attribute name */
  public static final String VALUE_TYPE = "valueType";

  /** ImplementationClass attribute name */
  public static final String IMPLEMENTATION_CLASS = "implementationClass";

  /** EntityDataType attribute name */
  public static final String ENTITY_DATA_TYPE = "entityDataType";
}
