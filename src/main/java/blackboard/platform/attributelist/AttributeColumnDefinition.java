/*
 * Extends a column with the settings a list needs to show it: data type, flags, lock type,
 * position, label, column name and column type.
 */
package blackboard.platform.attributelist;

import blackboard.persist.DataType;

/**
 * Definition of an AttributeColumn
 */
public interface AttributeColumnDefinition extends AttributeColumn
{
  DataType getListDataType();

  boolean isPermanent();
  boolean isSortable();
  boolean isInitialSort();
  AttributeListTypes.LockType getLockType();
  /**
   * AttributeList sorts its columns by this value.
   */
  int getPosition();
  String getLabel();
  String getColumnName();
  AttributeListTypes.ColumnType getColumnType();
  @Override
  boolean isReference();
}
