/*
 * Reads PortalExtraInfo rows from the database with no cache, either by primary key or by a
 * composite key of module id, portal viewer id and folder name. Every composite overload funnels
 * into the four-argument form. That form turns each absent key part into a null-match condition
 * instead of dropping it, so every lookup constrains all three columns.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.portal.data.PortalExtraInfo;
import blackboard.portal.persist.PortalExtraInfoDbLoader;

import java.sql.Connection;

public class PortalExtraInfoDbLoaderImpl extends NewBaseDbLoader<PortalExtraInfo> 
  implements PortalExtraInfoDbLoader
{

  /**
   * {@inheritDoc}
   */
  @Override
  public final PortalExtraInfo loadById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final PortalExtraInfo loadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Unlike the branding loader, this reads straight from the database on every call.
    SimpleSelectQuery query = new SimpleSelectQuery(PortalExtraInfoDbMap.MAP);
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public final PortalExtraInfo loadByCompositeId(Id moduleId, Id portalViewerId)
    throws KeyNotFoundException, PersistenceException
  {
    // Passing null as folderName means only a row whose folder name is null can match, not a row
    // with any folder.
    return loadByCompositeId(moduleId, portalViewerId, null, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final PortalExtraInfo loadByCompositeId(Id moduleId, Id portalViewerId, String folderName)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByCompositeId(moduleId, portalViewerId, folderName, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final PortalExtraInfo loadByCompositeId(Id moduleId, Id portalViewerId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByCompositeId(moduleId, portalViewerId, null, con);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final PortalExtraInfo loadByCompositeId(Id moduleId, Id portalViewerId, String folderName, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Each of the three key parts below gets either an equality condition or a null-match
    // condition, never neither.
    SimpleSelectQuery query = new SimpleSelectQuery(PortalExtraInfoDbMap.MAP);
    
    // unset parts of the composite key match NULL columns
    if((moduleId != null) && moduleId.isSet())
      query.addWhere("ModuleId", moduleId);
    else
      query.addNullWhere("ModuleId");
    
    // A non-null Id that is not set counts as absent, so the row must have no portal viewer id.
    if((portalViewerId != null) && portalViewerId.isSet())
      query.addWhere("PortalViewerId", portalViewerId);
    else
      query.addNullWhere("PortalViewerId");
    
    // An empty string counts as absent, so loadByCompositeId(m, v, "") finds the same row as
    // loadByCompositeId(m, v): the one whose folder name is null. This method can never match a
    // stored empty folder name.
    if((folderName != null) && (!folderName.equals("")))
      query.addWhere("FolderName", folderName);
    else
      query.addNullWhere("FolderName");
    
    // KeyNotFoundException is declared for the case where no row has this exact combination.
    return super.loadObject(query, con);
  }
}
