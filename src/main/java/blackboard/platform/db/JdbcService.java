package blackboard.platform.db;

import blackboard.db.BbDatabase;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;

/**
 * The service that initializes the data stores and hands them out.
 */
public interface JdbcService extends CorePlatformService, SingletonService
{
  /**
   * @return the default data store
   */
  public BbDatabase getDefaultDatabase();

  /**
   * @return the data store of the key, or null when there is none
   */
  public BbDatabase getDatabaseByKey(String key);
}
