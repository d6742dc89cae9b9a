package blackboard.persist.category;

import blackboard.data.category.BbOrganizationCategory;
import blackboard.persist.CachingLoader;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * The database loader for the <code>OrganizationCategory</code> data.
 */
public interface OrganizationCategoryDbLoader extends CachingLoader
{
  /** @hidden The TYPE reference for this loader */
  public static final String TYPE = BbOrganizationCategory.class.getSimpleName() + "DbLoader";

  /** @hidden The Default instance of this loader */
  public static final DbLoaderFactory<OrganizationCategoryDbLoader> Default = DbLoaderFactory.newInstance(
      OrganizationCategoryDbLoader.class, TYPE);

  /**
   * Loads the OrganizationCategory with the specified ID.
   *
   * @param id The ID of the OrganizationCategory.
   * @return OrganizationCategory identified by the ID.
   * @throws KeyNotFoundException When the ID is not found in the persistent store.
   * @throws PersistenceException When an error occurs while loading the OrganizationCategory from the persistent store.
   */
  public BbOrganizationCategory loadById(final Id id)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the OrganizationCategory with the specified ID.  This version of the method allows
   * a database <code>Connection</code> to be passed in.
   *
   * @param id The ID of the OrganizationCategory.
   * @return OrganizationCategory identified by the ID.
   * @throws KeyNotFoundException When the ID is not found in the persistent store.
   * @throws PersistenceException When an error occurs while loading the OrganizationCategory from the persistent store.
   */
  public BbOrganizationCategory loadById(final Id id, final Connection connection)
    throws KeyNotFoundException, PersistenceException;
  
  /**
   * Loads the OrganizationCategory with the specified ID.  This version of the method allows
   * a database <code>Connection</code> to be passed in and allows you to pass in whether or not
   * to use the cache.
   *
   * @param id The ID of the OrganizationCategory.
   * @return OrganizationCategory identified by the ID.
   * @throws KeyNotFoundException When the ID is not found in the persistent store.
   * @throws PersistenceException When an error occurs while loading the OrganizationCategory from the persistent store.
   */
  public BbOrganizationCategory loadById(final Id id, final Connection connection, boolean useCache)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Loads all persisted OrganizationCategory instances.
   *
   * @return A <code>List</code> of OrganizationCategory instances which are persisted in the system.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbOrganizationCategory> loadAll()
    throws PersistenceException;

  /**
   * Loads all persisted OrganizationCategory instances.  This version of the method allows
   * a database <code>Connection</code> to be passed in.
   *
   * @return A <code>List</code> of OrganizationCategory instances which are persisted in the system.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbOrganizationCategory> loadAll(final Connection connection)
    throws PersistenceException;

  /**
   * Retrieves the list of root OrganizationCategory that are configured to be
   * the starting point of the navigation tree for the given Portal Role.
   *
   * @param role portal role id to filter by.
   * @return A <code>List</code> of the root categories.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbOrganizationCategory> loadFrontPageDisplayCategories(final Id role)
    throws PersistenceException;

  /**
   * Retrieves the list of root OrganizationCategory that are configured to be
   * the starting point of the navigation tree for the given Portal Role.
   * This version of the method allows you to pass in a database <code>Connection</code>
   *
   * @param role portal role id to filter by.
   * @return A <code>List</code> of the root categories.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbOrganizationCategory> loadFrontPageDisplayCategories(final Id role, final Connection connection)
    throws PersistenceException;

  /**
   * Retrieves the list of root (no parents) OrganizationCategory instances.
   *
   * @return A <code>List</code> of the root categories.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbOrganizationCategory> loadRootCategories()
    throws PersistenceException;

  /**
   * Retrieves the list of root (no parents) OrganizationCategory instances.
   *
   * @param forFrontPage <code>true</code> if this request is initiated for the
   * front page; <code>false</code> if it is for administration context
   * @return A <code>List</code> of the root categories.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbOrganizationCategory> loadRootCategories(boolean forFrontPage)
    throws PersistenceException;

  /**
   * Retrieves the list of child OrganizationCategory instances
   * of the specified OrganizationCategory.
   *
   * @param parentId identifier of the parent OrganizationCategory.
   * @return A <code>List</code> of the children OrganizationCategories.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbOrganizationCategory> loadChildren(Id parentId)
    throws PersistenceException;

  /**
   * Retrieves the list of child OrganizationCategory instances
   * of the specified OrganizationCategory.
   *
   * @param parentId identifier of the parent OrganizationCategory.
   * @param forFrontPage <code>true</code> if this request is initiated for the
   * front page; <code>false</code> if it is for administration context
   * @return A <code>List</code> of the children OrganizationCategory instances.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbOrganizationCategory> loadChildren(Id parentId, boolean forFrontPage)
    throws PersistenceException;

  /**
   * Retrieves list of allowed child OrganizationCategory instances
   * within the specified parent OrganizationCategory for the user.
   *
   * @param user The user performing the action.
   * @param parentId Parent OrganizationCategory ID.
   * @return A list of allowed OrganizationCategory instances.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbOrganizationCategory> loadAllowedChildren(Id user, Id parentId)
    throws PersistenceException;
  
  /**
   * Retrieves list of allowed child OrganizationCategory instances
   * within the specified parent OrganizationCategory for the user.  This version of the method allows
   * a database <code>Connection</code> to be passed in.
   *
   * @param user The user performing the action.
   * @param parentId Parent OrganizationCategory ID.
   * @return A list of allowed OrganizationCategory instances.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbOrganizationCategory> loadAllowedChildren(Id user, Id parentId, Connection connection)
    throws PersistenceException;

  /**
   * Loads a path of OrganizationCategory instances from traversing up the OrganizationCategory
   * tree beginning with the the passed in OrganizationCategory.
   *
   * @param organizationCategoryId The OrganizationCategory ID.
   * @return A list of OrganizationCategory instances.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbOrganizationCategory> loadPath(Id organizationCategoryId)
    throws PersistenceException;
  
  /**
   * Loads a path of OrganizationCategory instances from traversing up the OrganizationCategory
   * tree beginning with the the passed in OrganizationCategory.  This version of the method allows
   * a database <code>Connection</code> to be passed in.
   *
   * @param organizationCategoryId The OrganizationCategory ID.
   * @return A list of OrganizationCategory instances.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbOrganizationCategory> loadPath(Id organizationCategoryId, Connection connection)
    throws PersistenceException;
  
  /**
   * Loads a path of OrganizationCategory instances from traversing up the OrganizationCategory
   * tree beginning with the the passed in OrganizationCategory.  This version of the method allows
   * a database <code>Connection</code> to be passed in and allows you to manage whether the
   * cache should be used.
   *
   * @param organizationCategoryId The OrganizationCategory ID.
   * @return A list of OrganizationCategory instances.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbOrganizationCategory> loadPath(Id organizationCategoryId, Connection connection, boolean useCache)
	    throws PersistenceException;
}
