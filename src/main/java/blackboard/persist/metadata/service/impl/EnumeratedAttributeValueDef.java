package blackboard.persist.metadata.service.impl;

import blackboard.data.IdentifiableDef;

/**
 * Property keys for enumerated attribute values.
 * 
 */
public interface EnumeratedAttributeValueDef extends IdentifiableDef
{
  /**
   * Property key for the value String.
   */
  public static final String VALUE = "value";
  /**
   * Property key for the label.
   */
  public static final String LABEL = "label";

}
