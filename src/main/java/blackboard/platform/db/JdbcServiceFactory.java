/*
 * Looks up the JdbcService through BbServiceManager on every call and keeps no reference here.
 */
package blackboard.platform.db;

import blackboard.platform.BbServiceManager;

public class JdbcServiceFactory
{
  public static final JdbcService getInstance()
  {
    return (JdbcService) BbServiceManager.safeLookupService(JdbcService.class);
  }
}
