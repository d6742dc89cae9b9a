package blackboard.persist.category;

import blackboard.data.category.BbCourseCategory;
import blackboard.persist.CachingLoader;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * The database loader for the <code>CourseCategory</code> data.
 */
public interface CourseCategoryDbLoader extends CachingLoader
{
  /** @hidden The TYPE reference for this loader */
  public static final String TYPE = BbCourseCategory.class.getSimpleName() + "DbLoader";

  /** @hidden The Default instance of this loader */
  public static final DbLoaderFactory<CourseCategoryDbLoader> Default = DbLoaderFactory.newInstance(CourseCategoryDbLoader.class, TYPE);

  /**
   * Loads the CourseCategory with the specified ID.
   *
   * @param id The ID of the CourseCategory.
   * @return CourseCategory identified by the ID.
   * @throws KeyNotFoundException When the ID is not found in the persistent store.
   * @throws PersistenceException When an error occurs while loading the CourseCategory from the persistent store.
   */
  public BbCourseCategory loadById(final Id id)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the CourseCategory with the specified ID.  This version of the method allows
   * a database <code>Connection</code> to be passed in.
   *
   * @param id The ID of the CourseCategory.
   * @return CourseCategory identified by the ID.
   * @throws KeyNotFoundException When the ID is not found in the persistent store.
   * @throws PersistenceException When an error occurs while loading the CourseCategory from the persistent store.
   */
  public BbCourseCategory loadById(final Id id, final Connection connection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the CourseCategory with the specified ID.  This version also allows for you to specify
   * whether or not to use the cache.
   *
   * @param id The ID of the CourseCategory.
   * @param connection The database <code>Connection</code>
   * @param useCache Whether or not to use the cache.
   * @return CourseCategory identified by the ID.
   * @throws KeyNotFoundException When the ID is not found in the persistent store.
   * @throws PersistenceException When an error occurs while loading the CourseCategory from the persistent store.
   */
  public BbCourseCategory loadById(final Id id, final Connection connection, boolean useCache)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Loads all persisted CourseCategory instances.
   *
   * @return A <code>List</code> of CourseCategory instances which are persisted in the system.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbCourseCategory> loadAll()
    throws PersistenceException;

  /**
   * Loads all persisted CourseCategory instances.  This version of the method allows
   * a database <code>Connection</code> to be passed in.
   *
   * @return A <code>List</code> of CourseCategory instances which are persisted in the system.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbCourseCategory> loadAll(final Connection connection)
    throws PersistenceException;

  /**
   * Loads the CourseCategory instance with the specified title.
   *
   * @param name The title of the CourseCategory.
   * @return A CourseCategory instance being sought.
   * @throws KeyNotFoundException When no CourseCategory instance is associated with the specified title.
   * @throws PersistenceException When a persistence error occurs.
   */
  public BbCourseCategory loadByTitle(final String name)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Retrieves the list of root CourseCategory that are configured to be
   * the starting point of the navigation tree for the given Portal Role.
   *
   * @param role portal role id to filter by.
   * @return A <code>List</code> of the root categories.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbCourseCategory> loadFrontPageDisplayCategories(final Id role)
    throws PersistenceException;

  /**
   * Retrieves the list of root CourseCategory that are configured to be
   * the starting point of the navigation tree for the given Portal Role.
   * This version of the method allows you to pass in a database <code>Connection</code>
   *
   * @param role portal role id to filter by.
   * @return A <code>List</code> of the root categories.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbCourseCategory> loadFrontPageDisplayCategories(final Id role, final Connection connection)
    throws PersistenceException;

  /**
   * Retrieves the list of root (no parents) CourseCategory instances.
   *
   * @return A <code>List</code> of the root categories.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbCourseCategory> loadRootCategories()
    throws PersistenceException;

  /**
   * Retrieves the list of root (no parents) CourseCategory instances.
   *
   * @param forFrontPage <code>true</code> if this request is initiated for the
   * front page; <code>false</code> if it is for administration context
   * @return A <code>List</code> of the root categories.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbCourseCategory> loadRootCategories(boolean forFrontPage)
    throws PersistenceException;

  /**
   * Retrieves the list of child CourseCategory instances
   * of the specified CourseCategory.
   *
   * @param parentId identifier of the parent CourseCategory.
   * @return A <code>List</code> of the children CourseCategories.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbCourseCategory> loadChildren(Id parentId)
    throws PersistenceException;

  /**
   * Retrieves the list of child CourseCategory instances
   * of the specified CourseCategory.
   *
   * @param parentId identifier of the parent CourseCategory.
   * @param forFrontPage <code>true</code> if this request is initiated for the
   * front page; <code>false</code> if it is for administration context
   * @return A <code>List</code> of the children CourseCategory instances.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbCourseCategory> loadChildren(Id parentId, boolean forFrontPage)
    throws PersistenceException;

  /**
   * Retrieves list of allowed child CourseCategory instances
   * within the specified parent CourseCategory for the user.
   *
   * @param user The user performing the action.
   * @param parentId Parent CourseCategory ID.
   * @return A list of allowed CourseCategory instances.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbCourseCategory> loadAllowedChildren(Id user, Id parentId)
    throws PersistenceException;

  /**
   * Retrieves list of allowed child CourseCategory instances
   * within the specified parent CourseCategory for the user.  This version of the method allows
   * a database <code>Connection</code> to be passed in.
   *
   * @param user The user performing the action.
   * @param parentId Parent CourseCategory ID.
   * @return A list of allowed CourseCategory instances.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbCourseCategory> loadAllowedChildren(Id user, Id parentId, Connection connection)
    throws PersistenceException;

  /**
   * Loads a path of CourseCategory instances from traversing up the CourseCategory
   * tree beginning with the the passed in CourseCategory.
   *
   * @param courseCategoryId The CourseCategory ID.
   * @return A list of CourseCategory instances.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbCourseCategory> loadPath(Id courseCategoryId)
    throws PersistenceException;

  /**
   * Loads a path of CourseCategory instances from traversing up the CourseCategory
   * tree beginning with the the passed in CourseCategory.  This version of the method allows
   * a database <code>Connection</code> to be passed in.
   *
   * @param courseCategoryId The CourseCategory ID.
   * @return A list of CourseCategory instances.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbCourseCategory> loadPath(Id courseCategoryId, Connection connection)
    throws PersistenceException;

  /**
   * Loads a path of CourseCategory instances from traversing up the CourseCategory
   * tree beginning with the the passed in CourseCategory.  This version of the method allows
   * a database <code>Connection</code> to be passed in and allows you to control whether or not
   * to use the cache.
   *
   * @param courseCategoryId The CourseCategory ID.
   * @return A list of CourseCategory instances.
   * @throws PersistenceException When a persistence error occurs.
   */
  public List<BbCourseCategory> loadPath(Id courseCategoryId, Connection connection, boolean useCache)
    throws PersistenceException;
}
