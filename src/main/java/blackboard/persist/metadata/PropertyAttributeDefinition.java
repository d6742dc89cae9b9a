/*
 * Extends the attribute description with where a property is stored (table, column names,
 * definition origin, value type) and with reading and writing that value on a data object.
 */
package blackboard.persist.metadata;

/**
 * An attribute held in one (or more) columns of the entity's table.
 */
public interface PropertyAttributeDefinition extends AttributeDefinition
{
  public enum ValueType
  {
    Boolean, Date, DateTime, Enum, Float, FormattedText, Id, Integer, LoadableCourseId, LoadableUserId,
    Long, LongString, MediumString, ShortString, Time, TinyString, UniqueId, UnlimitedString
  }

  String getTableName();

  String getColumnName();

  String[] getColumnNames();

  DefinitionType getDefinitionType();

  ValueType getValueType();

  boolean isIdValueType();

  Object getValue(Object dataObject);

  void setValue(Object dataObject, Object value);
}
