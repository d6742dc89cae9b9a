/*
 * Declares lookups of PortalBranding records, the brands tied to virtual hosts: the default brand,
 * by name, by virtual host string, by id, by color palette or theme id, or all brands. It extends
 * CachingLoader, marking the implementation as a caching loader, and most lookups have a twin
 * taking a caller's Connection. Default.getInstance resolves the loader by TYPE from the database
 * persistence manager.
 */
package blackboard.portal.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.CachingLoader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.PortalBranding;
import java.sql.Connection;
import java.util.List;

/**
 * Loads the brands of virtual hosts, cached.
 */
public interface PortalBrandingDbLoader extends CachingLoader
{
  public static final String TYPE = "PortalBrandingDbLoader";

  PortalBranding loadDefault() throws KeyNotFoundException, PersistenceException;
  PortalBranding loadDefault(Connection con) throws KeyNotFoundException, PersistenceException;
  PortalBranding loadByName(String name) throws KeyNotFoundException, PersistenceException;
  PortalBranding loadByName(String name, Connection con) throws KeyNotFoundException, PersistenceException;
  PortalBranding loadByVirtualHost(String vrtHost) throws KeyNotFoundException, PersistenceException;
  PortalBranding loadByVirtualHost(String vrtHost, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * A separate entry point from loadByVirtualHost with the same parameters and declared
   * exceptions, so any difference between the two lies in the implementation, not in this
   * contract.
   */
  PortalBranding safeLoadByVirtualHost(String vrtHost) throws KeyNotFoundException, PersistenceException;
  PortalBranding safeLoadByVirtualHost(String vrtHost, Connection con) throws KeyNotFoundException, PersistenceException;
  PortalBranding loadById(Id id) throws KeyNotFoundException, PersistenceException;
  PortalBranding loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The palette and theme lookups return lists and have no Connection overload.
   */
  List<PortalBranding> loadByColorPaletteId(Id id) throws KeyNotFoundException, PersistenceException;
  List<PortalBranding> loadByThemeId(Id id) throws KeyNotFoundException, PersistenceException;
  List<PortalBranding> loadAll() throws KeyNotFoundException, PersistenceException;
  List<PortalBranding> loadAll(Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static PortalBrandingDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (PortalBrandingDbLoader) pm.getLoader(TYPE);
    }
  }
}
