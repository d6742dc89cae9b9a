/*
 * Loads BrandAssociation rows by building a SimpleSelectQuery over BrandAssociationDbMap.MAP,
 * adding where clauses on mapped property names, and handing the query to the NewBaseDbLoader
 * base, which returns either a single object or a list. Names passed to addWhere, such as HostName
 * and PortalRoleId, are those registered in the map, so renaming a property there means changing
 * it here too.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.portal.data.BrandAssociation;
import blackboard.portal.persist.BrandAssociationDbLoader;
import java.sql.Connection;
import java.util.List;

/**
 * Loads associations of brands with host names and institution roles.
 */
public class BrandAssociationDbLoaderImpl extends NewBaseDbLoader<BrandAssociation> implements BrandAssociationDbLoader
{
  public BrandAssociation loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public BrandAssociation loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(BrandAssociationDbMap.MAP);
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  public List<BrandAssociation> loadAll() throws PersistenceException
  {
    return loadAll(null);
  }

  public List<BrandAssociation> loadAll(Connection con) throws PersistenceException
  {
    // No where clause is added, so the query covers every row of brand_association.
    return super.loadList(new SimpleSelectQuery(BrandAssociationDbMap.MAP), con);
  }

  /**
   * The association of a brand (a virtual_hosts row).
   */
  public BrandAssociation loadByVirtualHost(Id portalBrandingId) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(BrandAssociationDbMap.MAP);
    query.addWhere("PortalBrandingId", portalBrandingId);
    // Filters on the virtual_hosts_pk1 column through the PortalBrandingId mapping, and always
    // runs with a null Connection since no overload takes one.
    return super.loadObject(query, null);
  }

  public BrandAssociation loadByHostAndRoleId(String hostName, Id portalRoleId) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(BrandAssociationDbMap.MAP);
    query.addWhere("HostName", hostName);
    // A second condition on the same query narrows the HostName match by role; like
    // loadByVirtualHost, this passes a null Connection.
    query.addWhere("PortalRoleId", portalRoleId);
    return super.loadObject(query, null);
  }
}
