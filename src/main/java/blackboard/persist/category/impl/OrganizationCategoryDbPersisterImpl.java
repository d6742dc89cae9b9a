/*
 * Writes community categories and their role links through the base persister, using the shared
 * column maps. Category saves and deletes finish by calling notifyCache, which asks the
 * persistence manager to refresh the loader registered under the loader TYPE. Role association
 * inserts and deletes do not call it.
 */
package blackboard.persist.category.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.data.category.BbOrganizationCategory;
import blackboard.data.category.CategoryRoleAssociation;
import blackboard.data.role.PortalRole;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.category.OrganizationCategoryDbLoader;
import blackboard.persist.category.OrganizationCategoryDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

public class OrganizationCategoryDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements OrganizationCategoryDbPersister
{

  @Override
  public void persist(BbOrganizationCategory target) throws ValidationException, PersistenceException
  {
   persist(target, null);
  }

  @Override
  public void persist(BbOrganizationCategory target, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(OrganizationCategoryDbMap.MAP, target, con);
    // Runs only after doPersist returns; if the write throws, the loader is not refreshed.
    notifyCache();
  }

  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(OrganizationCategoryDbMap.MAP);
    // The parameter name id matches the id property of the category map.
    query.addParameter("id", id);
    super.runQuery(query, con);
    notifyCache();
  }
  
  @Override
  public void persistRoleAssociation(CategoryRoleAssociation roleAssociation)
    throws PersistenceException, ValidationException
  {
    super.doPersist(CategoryRoleAssociationDbMap.CC_MAP, roleAssociation, null);
  }

  @Override
  public CategoryRoleAssociation persistRoleAssociation(BbOrganizationCategory cat, PortalRole role)
    throws PersistenceException, ValidationException
  {
    CategoryRoleAssociation assoc = new CategoryRoleAssociation();
    // The category id is read as it is, so the category should already be persisted for the link
    // to point at a stored row.
    assoc.setCategoryId(cat.getId());
    assoc.setPortalRole(role);
    persistRoleAssociation(assoc);

    // Returns the same object that was passed to doPersist.
    return assoc;
  }

  @Override
  public void removeRoleAssociation(BbOrganizationCategory cat, PortalRole role)
    throws PersistenceException
  {
    CategoryRoleAssociation assoc = new CategoryRoleAssociation();
    assoc.setCategoryId(cat.getId());
    assoc.setPortalRole(role);
    DeleteProcedureQuery query = new DeleteProcedureQuery(CategoryRoleAssociationDbMap.CC_MAP);
    // The association row to delete is identified by both the category id and the portal role id.
    query.addParameter("categoryId", cat.getId());
    query.addParameter("portalRoleId", role.getId());
    super.runQuery(query, null);
  }

  private void notifyCache() throws PersistenceException
  {
    _pm.refreshLoader(OrganizationCategoryDbLoader.TYPE);
  }
}
