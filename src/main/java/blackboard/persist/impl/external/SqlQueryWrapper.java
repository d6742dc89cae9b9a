package blackboard.persist.impl.external;

import blackboard.persist.impl.Query;

/**
 * 
 * This is a class for extension module developers.<br/>
 * <br/>
 * This class is used as a wrapper for a Query.<br/>
 */
public class SqlQueryWrapper
{
  // Class Attributes
  private Query _query = null;


  /**
   * Constructor
   * 
   * @param query
   *            A Bb Query
   */
  public SqlQueryWrapper(Query query)
  {
      // No null check is made here, so a wrapper built with a null query fails only later, in
      // isOracle or isSqlServer.
      _query = query;
  }



  /**
   * Return a Query(BbQuery) instance
   * 
   * @return A Query instance
   */
  public Query getQuery()
  {
      return _query;
  }



  /**
   * Find out whether the current database is Oracle or not
   * 
   * @return true if current database is Oracle, otherwise false
   */
  public boolean isOracle()
  {
      // Both database checks ask the query's database each time rather than caching the answer, so
      // they follow whatever database the wrapped query reports.
      return _query.getBbDatabase().isOracle();
  }



  /**
   * Find out whether the current database is Microsoft SqlServer or not
   * 
   * @return true if current database is Microsoft SqlServer, otherwise false
   */
  public boolean isSqlServer()
  {
      return _query.getBbDatabase().isSqlServer();
  }
}
