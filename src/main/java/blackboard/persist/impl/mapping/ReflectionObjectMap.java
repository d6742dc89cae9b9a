package blackboard.persist.impl.mapping;

/**
 * <code>ReflectionObjectMap</code> sets data member's values using JavaBeans property semantics.
 * 
 */
public class ReflectionObjectMap extends SimpleDbObjectMap
{
  /**
   * One stateless handler is shared by all property-based maps.
   */
  private static final ValueHandler DEFAULT_VALUE_HANDLER = new ReflectionValueHandler();
  /**
   * 
   * @param objectClass
   * @param table
   */
  public ReflectionObjectMap(Class<?> objectClass, String table)
  {
    // An empty alias leaves columns unqualified.
    this(objectClass, table, "");
  }
  
  /**
   * @param objectClass
   * @param table
   * @param alias
   */
  public ReflectionObjectMap(Class<?> objectClass, String table, String alias)
  {
    super(objectClass, table, alias, DEFAULT_VALUE_HANDLER);
  }
}
