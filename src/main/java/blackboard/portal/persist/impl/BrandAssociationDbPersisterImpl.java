/*
 * Writes BrandAssociation rows by handing BrandAssociationDbMap.MAP and the object to the
 * NewBaseDbPersister base, and deletes them with a DeleteByIdQuery over the same map. Each
 * one-argument method delegates to its Connection form with null.
 */
package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.portal.data.BrandAssociation;
import blackboard.portal.persist.BrandAssociationDbPersister;
import java.sql.Connection;

/**
 * Saves and deletes associations of brands with host names and roles.
 */
public class BrandAssociationDbPersisterImpl extends NewBaseDbPersister<BrandAssociation> implements BrandAssociationDbPersister
{
  public BrandAssociationDbPersisterImpl()
  {
    super(false);
  }

  public void persist(BrandAssociation target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(BrandAssociation target, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(BrandAssociationDbMap.MAP, target, con);
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The property name id resolves through BrandAssociationDbMap to the pk1 column, so the delete
    // matches rows on pk1.
    super.runQuery(new DeleteByIdQuery(BrandAssociationDbMap.MAP, "id", id), con);
  }
}
