package blackboard.persist.impl.mapping.query;

import blackboard.persist.impl.Query;
import blackboard.platform.query.QuerySupport;

/**
 * Helper class to manage access to Query Support for when DBMapping is being
 * used.
 */
public class DbMappingQuerySupport extends QuerySupport
{

  /**
   * Construct the query support with the given Query.
   * 
   * @param query The query that represents the top-level query.
   */
  public DbMappingQuerySupport(Query query)
  {
    // The context is created here from the query, so getDbMappingQueryContext can always cast it.
    super(new DbMappingQueryContext(query));
  }

  public DbMappingQueryContext getDbMappingQueryContext()
  {
    return (DbMappingQueryContext)getQueryContext();
  }

}
