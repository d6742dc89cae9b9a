/*
 * Data access for one-time password rows: a lookup by password value through a named query, and a
 * cleanup that deletes every row created before a cutoff. The cleanup logs persistence failures
 * and does not rethrow them, so callers never see an exception from it.
 */
package blackboard.platform.ws.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.ws.WebserviceLogger;
import blackboard.platform.ws.WsOnetimePassword;

import java.util.Calendar;

public class WsOnetimePasswordDAO extends SimpleDAO<WsOnetimePassword>
{

  private static final WebserviceLogger LOG = WebserviceLogger.getInstance();


  public static WsOnetimePasswordDAO get() 
  {
    return new WsOnetimePasswordDAO();
  }

  public WsOnetimePasswordDAO() 
  {
    super(WsOnetimePassword.class, "WsOnetimePassword");
  }


  /*
   * LOADING ==================================================================
   */

  public DbObjectMap getMap()
  {
    DbObjectMap map = AnnotationMappingFactory.getMap(WsOnetimePassword.class);
    return map;
  }

  public WsOnetimePassword loadByPassword(String password) throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("webservice/webservice/load.onetime.by.password", getMap());
    query.setValue(WsDef.PASSWORD, password);
    query.run();
    // A password with no row gives null.
    if (null == query.getResult()) return null;
    return (WsOnetimePassword) query.getResult();
  }
  

  /*
   * DELETING =================================================================
   */

  public void deleteExpired(long lifetimeMs)
  {
    DeleteQuery query = new DeleteQuery(getMap());
    // The cutoff is now minus the lifetime. With lifetimeMs 60000 at 12:00:00, every row created
    // before 11:59:00 is deleted, and a lifetime of zero removes everything created before now.
    long oldestValid = System.currentTimeMillis();
    oldestValid -= lifetimeMs;
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(oldestValid);
    query.getCriteria().add(query.getCriteria().lessThan(WsDef.CREATION_TIME, c));
    try {
      query.run();
    } catch (PersistenceException e) {
      LOG.logError("Failed to delete expired onetime passwords", e);
    }
  }

}
