/*
 * Declares lookups of PortalExtraInfo records, either by their own id or by a composite of module
 * id and portal viewer id, optionally narrowed by a folder name. Each form has a twin taking a
 * Connection, and Default.getInstance resolves the implementation by TYPE from the database
 * persistence manager.
 */
package blackboard.portal.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.PortalExtraInfo;
import java.sql.Connection;

/**
 * Loads the module settings of portal viewers.
 */
public interface PortalExtraInfoDbLoader extends Loader
{
  public static final String TYPE = "PortalExtraInfoDbLoader";

  PortalExtraInfo loadById(Id id) throws KeyNotFoundException, PersistenceException;
  PortalExtraInfo loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The three-argument overloads differ only in whether the third parameter is a String folderName
   * or a Connection, so a call passing a bare null literal there is ambiguous and does not
   * compile; cast the null to pick one.
   */
  PortalExtraInfo loadByCompositeId(Id moduleId, Id portalViewerId) throws KeyNotFoundException, PersistenceException;
  PortalExtraInfo loadByCompositeId(Id moduleId, Id portalViewerId, String folderName) throws KeyNotFoundException, PersistenceException;
  PortalExtraInfo loadByCompositeId(Id moduleId, Id portalViewerId, Connection con) throws KeyNotFoundException, PersistenceException;
  PortalExtraInfo loadByCompositeId(Id moduleId, Id portalViewerId, String folderName, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static PortalExtraInfoDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (PortalExtraInfoDbLoader) pm.getLoader(TYPE);
    }
  }
}
