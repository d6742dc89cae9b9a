/*
 * Declares saving and deleting of brand associations, each in one form that takes the caller's
 * Connection and one that does not, and Default.getInstance hands out the implementation. As
 * declared, persist may throw ValidationException, and deleteById lists KeyNotFoundException for
 * an id it cannot find.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.BrandAssociation;
import java.sql.Connection;

/**
 * Saves associations of brands with host names and institution roles.
 */
public interface BrandAssociationDbPersister extends Persister
{
  public static final String TYPE = "BrandAssociationDbPersister";

  void persist(BrandAssociation target) throws ValidationException, PersistenceException;
  void persist(BrandAssociation target, Connection con) throws ValidationException, PersistenceException;
  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static BrandAssociationDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // TYPE is the key the persistence manager is asked for; it must match the name the manager
      // knows this persister by.
      return (BrandAssociationDbPersister) pm.getPersister(TYPE);
    }
  }
}
