package blackboard.persist.category;

import blackboard.data.category.BbOrganizationCategoryMembership;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.util.List;

/**
 * The database loader for the <code>OrganizationCategoryMembership</code> data.
 */
public interface OrganizationCategoryMembershipDbLoader extends Loader
{
  /** @hidden The TYPE reference for this loader */
  public static final String TYPE = BbOrganizationCategoryMembership.class.getSimpleName() + "DbLoader";

  /** @hidden The Default instance of this loader */
  public static final DbLoaderFactory<OrganizationCategoryMembershipDbLoader> Default = DbLoaderFactory.newInstance(
       OrganizationCategoryMembershipDbLoader.class, TYPE);

  /**
   * Loads the OrganizationCategoryMembership with the specified ID.
   *
   * @param id The ID of the OrganizationCategoryMembership.
   * @return OrganizationCategoryMembership identified by the ID.
   * @throws KeyNotFoundException When the ID is not found in the persistent store.
   * @throws PersistenceException When an error occurs while loading the OrganizationCategoryMembership from the persistent store.
   */
  public BbOrganizationCategoryMembership loadById(final Id id)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Loads list of OrganizationCategoryMembership instances of the specified Organization ID.
   *
   * @param organizationId ID of the Organization.
   * @return List of OrganizationCategoryMembership instances.
   * @throws KeyNotFoundException When the ID is not found in the persistent store.
   * @throws PersistenceException When an error occurs while loading the OrganizationCategoryMembership instances from the persistent store.
   */
  public List<BbOrganizationCategoryMembership> loadByOrganizationId(final Id organizationId)
    throws KeyNotFoundException, PersistenceException;
}
