/*
 * Writes course categories and their portal-role links to the database through the base persister.
 * Categories use CourseCategoryDbMap and role links use CategoryRoleAssociationDbMap.GC_MAP. Each
 * category save or delete is followed by a refresh of the loader registered under
 * CourseCategoryDbLoader.TYPE, but role-link writes do no refresh. The overloads without a
 * Connection pass null on to the two-argument forms.
 */
package blackboard.persist.category.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.data.category.BbCourseCategory;
import blackboard.data.category.CategoryRoleAssociation;
import blackboard.data.role.PortalRole;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.category.CourseCategoryDbLoader;
import blackboard.persist.category.CourseCategoryDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

public class CourseCategoryDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements CourseCategoryDbPersister
{

  /**
   * @see blackboard.persist.category.CourseCategoryDbPersister#persist(BbCourseCategory)
   */
  public void persist(BbCourseCategory target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  /**
   * @see blackboard.persist.category.CourseCategoryDbPersister#persist(BbCourseCategory, Connection)
   */
  public void persist(BbCourseCategory target, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(CourseCategoryDbMap.MAP, target, con);
    // Runs only after doPersist returns, so if the write throws, the loader is not refreshed.
    notifyCache();
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The delete goes through the category map with the single "id" parameter, and the refresh
    // after it is skipped if runQuery throws.
    DeleteProcedureQuery query = new DeleteProcedureQuery(CourseCategoryDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
    notifyCache();
  }

  public void persistRoleAssociation(CategoryRoleAssociation roleAssociation)
      throws PersistenceException, ValidationException
  {
    super.doPersist(CategoryRoleAssociationDbMap.GC_MAP, roleAssociation, null);
  }

  public CategoryRoleAssociation persistRoleAssociation(BbCourseCategory cat, PortalRole role)
      throws PersistenceException, ValidationException
  {
    // Builds the link from the category's id and the role, saves it through the one-argument form,
    // and returns the same object so the caller holds what was saved.
    CategoryRoleAssociation assoc = new CategoryRoleAssociation();
    assoc.setCategoryId(cat.getId());
    assoc.setPortalRole(role);
    persistRoleAssociation(assoc);
    return assoc;
  }

  public void removeRoleAssociation(BbCourseCategory cat, PortalRole role) throws PersistenceException
  {
    CategoryRoleAssociation assoc = new CategoryRoleAssociation();
    assoc.setCategoryId(cat.getId());
    assoc.setPortalRole(role);
    DeleteProcedureQuery query = new DeleteProcedureQuery(CategoryRoleAssociationDbMap.GC_MAP);
    // Rows are matched by category id and role id read straight from the arguments, so both
    // objects must be non-null.
    query.addParameter("categoryId", cat.getId());
    query.addParameter("portalRoleId", role.getId());
    super.runQuery(query, null);
  }

  private void notifyCache() throws PersistenceException
  {
    _pm.refreshLoader(CourseCategoryDbLoader.TYPE);
  }

}
