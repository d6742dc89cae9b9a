/*
 * Declares the lookups for brand associations, and Default.getInstance supplies the loader that
 * the database persistence manager returns for TYPE. Callers can find one association by its id,
 * by the branding id of a virtual host, or by a host name plus an institution role id. They can
 * also list all associations, optionally on a Connection they supply.
 */
package blackboard.portal.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.BrandAssociation;
import java.sql.Connection;
import java.util.List;

/**
 * Loads the associations of brands with host names and institution roles.
 */
public interface BrandAssociationDbLoader extends Loader
{
  public static final String TYPE = "BrandAssociationDbLoader";

  BrandAssociation loadById(Id id) throws KeyNotFoundException, PersistenceException;
  List<BrandAssociation> loadAll() throws PersistenceException;
  List<BrandAssociation> loadAll(Connection con) throws PersistenceException;
  BrandAssociation loadByVirtualHost(Id portalBrandingId) throws KeyNotFoundException, PersistenceException;
  BrandAssociation loadByHostAndRoleId(String hostName, Id portalRoleId) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static BrandAssociationDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast fails with ClassCastException if the object the manager returns for TYPE does not
      // implement this interface.
      return (BrandAssociationDbLoader) pm.getLoader(TYPE);
    }
  }
}
