/*
 * Names the bean properties of a stored enumerated value. Each string matches a property name that
 * the custom enumerated value mapping strategy maps onto the enum_attribute_value table.
 */
package blackboard.persist.metadata.impl;

import blackboard.data.BbObjectDef;

public interface CustomEnumeratedValueDef extends BbObjectDef
{
  public static final String LABEL = "persistentLabel";
  public static final String STRING_VALUE = "stringValue";
  public static final String ENUMERATED_TYPE_ID = "enumeratedAttributeTypeId";
  public static final String EL_INDEX = "elementIndex";
  public static final String IS_AVAILABLE = "available";
}
