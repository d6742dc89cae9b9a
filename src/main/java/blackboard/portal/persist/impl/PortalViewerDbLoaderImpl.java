/*
 * Loads one PortalViewer, either by its own id or by a user's id. Each one-argument form passes a
 * null connection to its two-argument partner, which builds a query on PortalViewerDbMap and
 * returns one object without caching.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.portal.data.PortalViewer;
import blackboard.portal.persist.PortalViewerDbLoader;

import java.sql.Connection;

public class PortalViewerDbLoaderImpl extends NewBaseDbLoader<PortalViewer> implements PortalViewerDbLoader
{
  @Override
  public PortalViewer loadById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  @Override
  public PortalViewer loadById(Id id, Connection con) 
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortalViewerDbMap.MAP);
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  @Override
  public PortalViewer loadByUserId(Id id) 
      throws KeyNotFoundException, PersistenceException
  {   
    return loadByUserId(id, null);
  }

  @Override
  public PortalViewer loadByUserId(Id id, Connection con) 
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortalViewerDbMap.MAP);
    query.addWhere("UserId", id);
    // With this second condition, a viewer row of another PortalViewer type that carries the same
    // user id is never returned here.
    query.addWhere("PortalViewerType", PortalViewer.Type.USER);
    return super.loadObject(query, con);
  }
}
