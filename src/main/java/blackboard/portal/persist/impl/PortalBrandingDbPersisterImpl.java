/*
 * Saves and deletes PortalBranding rows through PortalBrandingDbMap. After each save or delete
 * returns, it asks the persistence manager to refresh the loader registered under the name the
 * branding loader uses for its cache keys.
 */
package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.portal.data.PortalBranding;
import blackboard.portal.persist.PortalBrandingDbPersister;

import java.sql.Connection;

public class PortalBrandingDbPersisterImpl extends NewBaseDbPersister<PortalBranding>
    implements PortalBrandingDbPersister
{ 
  /**
   * {@inheritDoc}
   */
  @Override
  public void persist(PortalBranding target)
      throws ValidationException, PersistenceException
  {
    // A null connection is passed on, the same convention every one-argument overload in these
    // classes follows.
    persist(target, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void persist(PortalBranding target, Connection con)
      throws ValidationException, PersistenceException
  {
    super.doPersist(PortalBrandingDbMap.MAP, target, con);
    // Reached only if doPersist returns without throwing, so a failed write leaves the cache
    // untouched.
    notifyCache();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // The delete runs as a procedure query described by MAP, keyed on the id property alone.
    DeleteProcedureQuery query = new DeleteProcedureQuery(
        PortalBrandingDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  
    notifyCache();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void notifyCache() throws PersistenceException
  {
    // This string equals LOADER_KEY in PortalBrandingDbLoaderImpl, which its refreshCache uses to
    // filter cache entries; if either string changes, the two no longer line up.
    _pm.refreshLoader("PortalBrandingDbLoader");
  }
}
