package blackboard.platform.attributelist;

import blackboard.persist.impl.mapping.EnumValueMapping;

/**
 * Collection of value types used by {@link AttributeColumnDefinition} and {@link AttributeList}.
 */
public class AttributeListTypes
{
  /**
   * The type of column.
   */
  @EnumValueMapping(values={"SD", "CU", "CC"})
  public enum ColumnType { Default, Customized, ContextCustomized };
  
  /**
   * Type of lock for an attribute column definition.
   */
  @EnumValueMapping(values={"B", "N", "E"})
  public enum LockType { beginning, none, end };
}
