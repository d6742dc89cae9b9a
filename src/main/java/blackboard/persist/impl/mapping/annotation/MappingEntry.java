package blackboard.persist.impl.mapping.annotation;

import java.util.ArrayList;
import java.util.List;

/**
 * MappingEntry represents a field mapping to a database layer. The entries typically represent
 * a field in an object that corresponds to a column in a table.
 * These include:
 * <ul>
 *   <li>name - The name of the field on the object</li>
 *   <li>columns - The column(s) that correspond to the field.</li>
 *   <li>def - The default value of the column</li>
 *   <li>insertUse - Whether the mapping should be used in an insert statement. See Use on semantics of this field.</li>
 *   <li>primaryKey - Whether the field is the primary key of an object.</li>
 *   <li>updateUse - Whether the mapping should be used in an update statement. See Use on semantics of this field.</li>
 *   <li>lob - Whether the field is saved out using a 'lob' column.</li>
 *   <li>multiByte - Whether the field should be saved out as a multi-byte field.</li>
 *   <li>fieldType - Categorization of the type of the field</li>
 *   <li>fieldClass - The actual type of field</li>
 *   <li>refersTo - If field is a reference, the type the field refers to.</li>
 *   <li>hasNullRefersTo - Whether the reference of the field may be null.</li>
 * </ul>
 */
public class MappingEntry
{
  /**
   * Categorizes a field's Java type. fromClass checks the constants in declaration order and
   * returns the first match, so a more specific type must be declared before a broader one it also
   * matches.
   */
  public enum FieldType
  {
    String(java.lang.String.class),
    Id(blackboard.persist.Id.class),
    Boolean(java.lang.Boolean.class, boolean.class),
    Calendar(java.util.Calendar.class),
    /**
     * Matches any enum type, because every enum class is assignable to java.lang.Enum.
     */
    JavaEnum(java.lang.Enum.class),
    Integer(java.lang.Integer.class, int.class),
    Double(java.lang.Double.class, double.class),
    Float(java.lang.Float.class, float.class),
    Long(java.lang.Long.class, long.class),
    FormattedText(blackboard.base.FormattedText.class),
    RowVersion(blackboard.persist.RowVersion.class),
    ExtendedData(blackboard.data.ExtendedData.class),
    Money(blackboard.base.Money.class),
    /**
     * A null class list marks the type as unsupported. fromClass skips it and returns it only when
     * nothing else matches.
     */
    Unsupported((Class<?>[]) null);


    FieldType(final Class<?>... classes)
    {
      _matchingClasses = classes;
    }

    public boolean isSupported()
    {
      return _matchingClasses != null;
    }

    /**
     * Returns the first type with a matching class that is the same as clazz or a supertype of it.
     * For example, a field declared as int matches Integer, and a subclass of Calendar matches
     * Calendar. It never returns null.
     */
    public static final FieldType fromClass(final Class<?> clazz)
    {
      for (final FieldType type : FieldType.values())
      {
        if (type._matchingClasses != null)
        {
          for (final Class<?> matchingClass : type._matchingClasses)
          {
            if (matchingClass.isAssignableFrom(clazz))
            {
              return type;
            }
          }
        }
      }
      return Unsupported;
    }

    Class<?>[] _matchingClasses = null;
  }

  public String getName()
  {
    return _name;
  }

  public void setName(final String name)
  {
    _name = name;
  }

  public String getDef()
  {
    return _def;
  }

  public void setDef(final String def)
  {
    _def = def;
  }

  public List<String> getColumns()
  {
    return _columns;
  }

  public void setColumns(final List<String> columns)
  {
    _columns = columns;
  }

  public boolean isLob()
  {
    return _isLob;
  }

  public void setLob(final boolean isLob)
  {
    _isLob = isLob;
  }

  public boolean isMultiByte()
  {
    return _isMultiByte;
  }

  public void setMultiByte(final boolean isMultiByte)
  {
    _isMultiByte = isMultiByte;
  }

  public Use getInsertUse()
  {
    return _insertUse;
  }

  public void setInsertUse(final Use insertUse)
  {
    _insertUse = insertUse;
  }

  public boolean isPrimaryKey()
  {
    return _isPrimaryKey;
  }

  public void setPrimaryKey(final boolean isPrimaryKey)
  {
    _isPrimaryKey = isPrimaryKey;
  }

  public Use getUpdateUse()
  {
    return _updateUse;
  }

  public void setUpdateUse(final Use updateUse)
  {
    _updateUse = updateUse;
  }

  public FieldType getFieldType()
  {
    return _fieldType;
  }

  public void setFieldType(final FieldType fieldType)
  {
    _fieldType = fieldType;
  }

  public Class<?> getFieldClass()
  {
    return _fieldClass;
  }

  public void setFieldClass(final Class<?> fieldClass)
  {
    _fieldClass = fieldClass;
  }

  public Class<?> getRefersTo()
  {
    return _refersTo;
  }

  public void setRefersTo(final Class<?> refersTo)
  {
    _refersTo = refersTo;
  }

  public boolean hasNullRefersTo()
  {
    return _hasNullRefersTo;
  }

  public void setNullRefersTo(final boolean hasNullRefersTo)
  {
    _hasNullRefersTo = hasNullRefersTo;
  }

  private String _name = null;
  private String _def = null;
  /**
   * Starts as an empty list, so an entry built without setColumns still has a non-null column
   * list.
   */
  private List<String> _columns = new ArrayList<String>();
  private boolean _isLob = false;
  private boolean _isMultiByte = false;
  /**
   * By default the field is used as input in both inserts and updates.
   */
  private Use _insertUse = Use.Input;
  private Use _updateUse = Use.Input;
  private boolean _isPrimaryKey = false;
  /**
   * Stays Unsupported until the field type is set, which the factory does from the field's class.
   */
  private FieldType _fieldType = FieldType.Unsupported;
  private Class<?> _fieldClass = null;
  private Class<?> _refersTo = null;
  private boolean _hasNullRefersTo = false;

  public void setRefersToByName(final String name)
  {
    _refersToByName = name;
  }

  public String getRefersToByName()
  {
    return _refersToByName;
  }

  private String _refersToByName;

}
