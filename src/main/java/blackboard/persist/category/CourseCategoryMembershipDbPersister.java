package blackboard.persist.category;

import blackboard.data.ValidationException;
import blackboard.data.category.BbCourseCategoryMembership;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * The database persister for <code>CourseCategoryMembership</code> data.
 */
public interface CourseCategoryMembershipDbPersister extends Persister
{
  /** @hidden The TYPE reference for this persister */
  public static final String TYPE = BbCourseCategoryMembership.class.getSimpleName() + "DbPersister";

  /** @hidden The Default instance of this persister */
  public static final DbPersisterFactory<CourseCategoryMembershipDbPersister> Default = DbPersisterFactory.newInstance(CourseCategoryMembershipDbPersister.class, TYPE);

  /**
   * Will either create a new CourseCategoryMembership record in the persistent store or
   * update an existing one.
   *
   * @param membership The CourseCategoryMembership to be persisted.
   * @throws PersistenceException If an error occurs while persisting the CourseCategoryMembership to the persistent store.
   * @throws ValidationException Indicates that one or more of the properties set for the
   * <code>CourseCategoryMembership</code> were invalid.
   */
  public void persist(final BbCourseCategoryMembership membership)
    throws ValidationException, PersistenceException;

  /**
   * Will either create a new CourseCategoryMembership record in the persistent store or
   * update an existing one.  This version of the method allows a database
   * <code>Connection</code> to be passed in.
   *
   * @param membership The CourseCategoryMembership to be persisted.
   * @throws PersistenceException If an error occurs while persisting the CourseCategoryMembership to the persistent store.
   * @throws ValidationException Indicates that one or more of the properties set for the
   * <code>CourseCategoryMembership</code> were invalid.
   */
  public void persist(final BbCourseCategoryMembership membership, final Connection connection)
    throws ValidationException, PersistenceException;

  /**
   * Deletes the persistent representation of the CourseCategoryMembership with the provided ID.
   *
   * @param id The ID of the CourseCategoryMembership to be deleted.
   * @throws KeyNotFoundException If the ID is not found in the persistent store.
   * @throws PersistenceException If an error occurs while deleting the CourseCategoryMembership from the persistent store.
   */
  public void deleteById(final Id id)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes the persistent representation of the CourseCategoryMembership with the provided ID.  This
   * method allows a database <code>Connection</code> to be passed in.
   *
   * @param id The ID of the CourseCategoryMembership to be deleted.
   * @throws KeyNotFoundException If the ID is not found in the persistent store.
   * @throws PersistenceException If an error occurs while deleting the CourseCategoryMembership from the persistent store.
   */
  public void deleteById(final Id id, final Connection connection)
    throws KeyNotFoundException, PersistenceException;
}
