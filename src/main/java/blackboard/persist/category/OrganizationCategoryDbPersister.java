package blackboard.persist.category;

import blackboard.data.ValidationException;
import blackboard.data.category.BbOrganizationCategory;
import blackboard.data.category.CategoryRoleAssociation;
import blackboard.data.role.PortalRole;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * The database persister for <code>OrganizationCategory</code> data.
 */
public interface OrganizationCategoryDbPersister extends Persister
{
  /** @hidden The TYPE reference for this persister */
  public static final String TYPE = BbOrganizationCategory.class.getSimpleName() + "DbPersister";

  /** @hidden The Default instance of this persister */
  public static final DbPersisterFactory<OrganizationCategoryDbPersister> Default = DbPersisterFactory.newInstance(
      OrganizationCategoryDbPersister.class, TYPE);

  /**
   * Will either create a new OrganizationCategory record in the persistent store or
   * update an existing one.
   *
   * @param category The OrganizationCategory to be persisted.
   * @throws PersistenceException If an error occurs while persisting the OrganizationCategory to the persistent store.
   * @throws ValidationException Indicates that one or more of the properties set for the
   * <code>OrganizationCategory</code> were invalid.
   */
  public void persist(final BbOrganizationCategory category)
    throws ValidationException, PersistenceException;

  /**
   * Will either create a new OrganizationCategory record in the persistent store or
   * update an existing one.  This version of the method allows a database
   * <code>Connection</code> to be passed in.
   *
   * @param category The OrganizationCategory to be persisted.
   * @throws PersistenceException If an error occurs while persisting the OrganizationCategory to the persistent store.
   * @throws ValidationException Indicates that one or more of the properties set for the
   * <code>OrganizationCategory</code> were invalid.
   */
  public void persist(final BbOrganizationCategory category, final Connection connection)
    throws ValidationException, PersistenceException;

  /**
   * Deletes the persistent representation of the OrganizationCategory with the provided ID.
   *
   * @param id The ID of the OrganizationCategory to be deleted.
   * @throws KeyNotFoundException If the ID is not found in the persistent store.
   * @throws PersistenceException If an error occurs while deleting the OrganizationCategory from the persistent store.
   */
  public void deleteById(final Id id)
    throws KeyNotFoundException, PersistenceException;
  
  /**
   * Deletes the persistent representation of the OrganizationCategory with the provided ID.  This
   * method allows a database <code>Connection</code> to be passed in.
   *
   * @param id The ID of the OrganizationCategory to be deleted.
   * @throws KeyNotFoundException If the ID is not found in the persistent store.
   * @throws PersistenceException If an error occurs while deleting the OrganizationCategory from the persistent store.
   */
  public void deleteById(final Id id, final Connection connection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Associates a PortalRole with a Category
   *
   * @param role PortalRole
   * @param category Category
   * @return The persisted association.
   * @throws PersistenceException When a persistence error occurs.
   * @throws ValidationException When the association is invalid.
   */
  public CategoryRoleAssociation persistRoleAssociation(final BbOrganizationCategory category, final PortalRole role)
    throws PersistenceException, ValidationException;

  /**
   * Removes the association of a Portal Role with a Category
   *
   * @param role PortalRole
   * @param category Category
   * @throws PersistenceException When a persistence error occurs.
   */
  public void removeRoleAssociation(final BbOrganizationCategory category, final PortalRole role)
    throws PersistenceException;

  /**
   * Persist a category role association (upsert)
   *
   * @param association The association to be persisted.
   * @throws PersistenceException When a persistence error occurs.
   * @throws ValidationException When the association is invalid.
   */
  public void persistRoleAssociation(final CategoryRoleAssociation association)
    throws PersistenceException, ValidationException;
}
