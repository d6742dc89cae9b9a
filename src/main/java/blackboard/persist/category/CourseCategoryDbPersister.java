package blackboard.persist.category;

import blackboard.data.ValidationException;
import blackboard.data.category.BbCourseCategory;
import blackboard.data.category.CategoryRoleAssociation;
import blackboard.data.role.PortalRole;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * The database persister for <code>CourseCategory</code> data.
 */
public interface CourseCategoryDbPersister extends Persister
{
  /** @hidden The TYPE reference for this persister */
  public static final String TYPE = BbCourseCategory.class.getSimpleName() + "DbPersister";

  /** @hidden The Default instance of this persister */
  public static final DbPersisterFactory<CourseCategoryDbPersister> Default = DbPersisterFactory.newInstance(CourseCategoryDbPersister.class, TYPE);

  /**
   * Will either create a new CourseCategory record in the persistent store or
   * update an existing one.
   *
   * @param category The CourseCategory to be persisted.
   * @throws PersistenceException If an error occurs while persisting the CourseCategory to the persistent store.
   * @throws ValidationException Indicates that one or more of the properties set for the
   * <code>CourseCategory</code> were invalid.
   */
  public void persist(final BbCourseCategory category)
    throws ValidationException, PersistenceException;

  /**
   * Will either create a new CourseCategory record in the persistent store or
   * update an existing one.  This version of the method allows a database
   * <code>Connection</code> to be passed in.
   *
   * @param category The CourseCategory to be persisted.
   * @throws PersistenceException If an error occurs while persisting the CourseCategory to the persistent store.
   * @throws ValidationException Indicates that one or more of the properties set for the
   * <code>CourseCategory</code> were invalid.
   */
  public void persist(final BbCourseCategory category, final Connection connection)
    throws ValidationException, PersistenceException;

  /**
   * Deletes the persistent representation of the CourseCategory with the provided ID.
   *
   * @param id The ID of the CourseCategory to be deleted.
   * @throws KeyNotFoundException If the ID is not found in the persistent store.
   * @throws PersistenceException If an error occurs while deleting the CourseCategory from the persistent store.
   */
  public void deleteById(final Id id)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes the persistent representation of the CourseCategory with the provided ID.  This
   * method allows a database <code>Connection</code> to be passed in.
   *
   * @param id The ID of the CourseCategory to be deleted.
   * @throws KeyNotFoundException If the ID is not found in the persistent store.
   * @throws PersistenceException If an error occurs while deleting the CourseCategory from the persistent store.
   */
  public void deleteById(final Id id, final Connection connection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Persist a category role association.
   *
   * @param association The association to be persisted.
   * @throws PersistenceException When a persistence error occurs.
   * @throws ValidationException When the association is invalid.
   */
  public void persistRoleAssociation(CategoryRoleAssociation association)
    throws ValidationException, PersistenceException;

  /**
   * Associates a PortalRole with a Category
   *
   * @param role PortalRole
   * @param category Category
   * @return The persisted association.
   * @throws PersistenceException When a persistence error occurs.
   * @throws ValidationException When the association is invalid.
   */
  public CategoryRoleAssociation persistRoleAssociation(final BbCourseCategory category, final PortalRole role)
    throws PersistenceException, ValidationException;

  /**
   * Removes the association of a Portal Role with a Category
   *
   * @param role PortalRole
   * @param category Category
   * @throws PersistenceException When a persistence error occurs.
   */
  public void removeRoleAssociation(final BbCourseCategory category, final PortalRole role)
    throws PersistenceException;
}
