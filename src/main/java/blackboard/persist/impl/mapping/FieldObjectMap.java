package blackboard.persist.impl.mapping;

/**
 * <code>FieldObjectMap</code> maps class data members to table columns.
 * Data members may be public, protected, package private or private.
 * 
 */
public class FieldObjectMap extends SimpleDbObjectMap
{
  /**
   * One stateless handler is shared by all field-based maps.
   */
  private static final ValueHandler DEFAULT_VALUE_HANDLER = new FieldValueHandler();
  /**
   * 
   * @param objectClass
   * @param table
   */
  public FieldObjectMap(Class<?> objectClass, String table)
  {
    // An empty alias means columns are not qualified or aliased.
    this(objectClass, table, "");
  }
  /**
   * @param objectClass
   * @param table
   * @param alias
   */
  public FieldObjectMap(Class<?> objectClass, String table, String alias)
  {
    super(objectClass, table, alias, DEFAULT_VALUE_HANDLER);
  }
  
  
}
