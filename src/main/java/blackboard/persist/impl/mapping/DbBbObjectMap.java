package blackboard.persist.impl.mapping;

/**
 * Class for mapping a persistable object into the database, using the
 * BbObject value handler.
 */
public class DbBbObjectMap extends SimpleDbObjectMap
{
  /**
   * One shared handler instance is used by every map built from this class.
   */
  private static final ValueHandler DEFAULT_VALUE_HANDLER = new BbObjectValueHandler();

  /**
   * Constructor for DbBbObjectMap.
   * @param objectClass
   * @param strTableName
   */
  public DbBbObjectMap(final Class<?> objectClass, final String strTableName)
  {
    // An empty alias is passed when no alias is given.
    this(objectClass, strTableName, "");
  }

  /**
   * Constructor for DbBbObjectMap.
   * @param objectClass
   * @param strTableName
   * @param strTableAliasName
   */
  public DbBbObjectMap(final Class<?> objectClass, final String strTableName,
                    final String strTableAliasName)
  {
    // The value handler is always the shared BbObjectValueHandler.
    super(objectClass, strTableName, strTableAliasName, DEFAULT_VALUE_HANDLER);
  }

}
