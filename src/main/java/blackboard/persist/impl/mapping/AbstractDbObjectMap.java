package blackboard.persist.impl.mapping;

import blackboard.db.BbDatabase;

import java.util.ListIterator;

/**
 * The AbstractDbObjectMap implements DbObjectMap. It provides most common implementations for the mostly
 * abstract methods in DbObjectMap.
 * 
 */
public abstract class AbstractDbObjectMap implements DbObjectMap
{
  // Accessors
  /**
   * @see DbObjectMap#getTableName(String)
   */
  public final String getTableName(String strTableAlias)
  {
    // Produces "table alias", for example "users u", for use in a FROM clause; an empty alias
    // leaves a trailing space.
    return getTableName() + " " + strTableAlias;
  }


  /**
   * @see DbObjectMap#getSelectColumnListSql(String)
   */
  public final String getSelectColumnListSql(String strTableAlias)
  {
    return MappingUtils.getSelectColumnListSql(getMappingList(), strTableAlias, null);
  }


  /**
   * @see DbObjectMap#getSelectColumnListSql()
   */
  public final String getSelectColumnListSql()
  {
    // An empty alias gives unprefixed column names.
    return getSelectColumnListSql("");
  }

  
  /**
   * @see DbObjectMap#getSelectColumnListSql(String, BbDatabase)
   */
  public final String getSelectColumnListSql(String strTableAlias, BbDatabase db)
  {
    return MappingUtils.getSelectColumnListSql(getMappingList(), strTableAlias, db);
  }

  public Object clone()
  {

    try
    {
      // Shallow copy: the clone shares any mapping list held by the subclass unless the subclass
      // copies it.
      return super.clone();
    }
    catch (CloneNotSupportedException err)
    {
      throw new InternalError(err.getMessage());
    }
  }
  
  
  /**
   * Appends all mappings from second to the current list of mappings.
   * 
   * @see blackboard.persist.impl.mapping.DbObjectMap#appendMap(blackboard.persist.impl.mapping.DbObjectMap)
   */
  public void appendMap(DbObjectMap src)
  {
    // Mappings are added in the source's order, and the same instances are shared, not cloned.
    // Appending a map to itself would change the list while it is being walked.
    ListIterator<DbMapping> iter = src.getMappingList().listIterator();
    while(iter.hasNext())
    {
      DbMapping map = iter.next();

      this.addMapping(map);
    }
  }
}
