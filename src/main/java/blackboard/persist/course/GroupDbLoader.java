package blackboard.persist.course;

import blackboard.base.BbList;
import blackboard.data.course.Group;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * A database loader for the <code>Group</code> object.
 *
 */
public interface GroupDbLoader extends Loader
{

  /**
   * The type of this <code>Loader</code>. A hint to the underlying persistence
   * layer to pass this onto the correct implementor of this interface.
   */
  public static final String TYPE = "GroupDbLoader";

  /**
   * Loads a single <code>Group</code> object based on its <code>Id</code>.
   *
   * @param id
   *          The <code>Id</code> of the <code>Group</code> object to load.
   * @return The proper <code>Group</code> object with the requested
   *         <code>Id</code>.
   * @throws KeyNotFoundException
   *           When a <code>Group</code> object with the requested
   *           <code>Id</code> can't be found.
   * @throws PersistenceException
   *           If a persistence error occurred.
   */
  public Group loadById(Id id)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a single <code>Group</code> object based on its <code>Id</code>. This
   * implementation is to be used from within a transaction. The
   * <code>Connection</code> object should already be committed and not be
   * <code>null</code>.
   *
   * @param id
   *          The <code>Id</code> of the <code>Group</code> object to load.
   * @return The proper <code>Group</code> object with the requested
   *         <code>Id</code>.
   * @throws KeyNotFoundException
   *           When a <code>Group</code> object with the requested
   *           <code>Id</code> can't be found.
   * @throws PersistenceException
   *           If a persistence error occurred.
   */
  public Group loadById(Id id, Connection c)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a list of <code>Group</code> objects based on the <code>Id</code> of
   * the <code>Course</code>. Not all <code>Group</code> attributes are
   * populated from this load method. For example, the group members are not
   * returned with this method. That is why using this method will be quite
   * speedy compared to its non-standard <code>Id</code> based load methods.
   *
   * @param courseId
   *          The <code>Id</code> of the <code>Course</code> to get
   *          <code>Group</code> information about.
   * @return A <code>List</code> of <code>Group</code> objects that belong to a
   *         <code>Course</code> with the requested <code>Id</code>.
   * @throws KeyNotFoundException
   *           When a <code>Course</code> with the requested <code>Id</code>
   *           cannot be found.
   * @throws PersistenceException
   *           If a persistence error occurred.
   */
  public BbList<Group> loadByCourseId(Id courseId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a list of <code>Group</code> objects based on the <code>Id</code> of
   * the <code>Course</code>. Not all <code>Group</code> attributes are
   * populated from this load method. For example, the group members are not
   * returned with this method. That is why using this method will be quite
   * speedy compared to its non-standard <code>Id</code> based load methods.This
   * implementation is to be used from within a transaction. The
   * <code>Connection</code> object should already be committed and not be
   * <code>null</code>.
   *
   * @param courseId
   *          The <code>Id</code> of the <code>Course</code> to get
   *          <code>Group</code> information about.
   * @return A <code>List</code> of <code>Group</code> objects that belong to a
   *         <code>Course</code> with the requested <code>Id</code>.
   * @throws KeyNotFoundException
   *           When a <code>Course</code> with the requested <code>Id</code>
   *           cannot be found.
   * @throws PersistenceException
   *           If a persistence error occurred.
   */
  public BbList<Group> loadByCourseId(Id courseId, Connection c)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a list of <code>Group</code> objects based on the <code>Id</code> of
   * the <code>Course</code> and whether the group is currently available. The
   * total size of the <code>List</code> being returned is unknown. So it is up
   * to the calling code to decide whether to fetch them all at once or run a
   * query and get back a <code>ResultSet</code> that will be the basis of a
   * paged result set. Not all <code>Group</code> attributes will be retrieved.
   * There is no guarantee of the ordering of the <code>Group</code> objects
   * being returned.
   *
   * @param courseId
   *          The <code>Id</code> of the <code>Course</code> to get
   *          <code>Group</code> information about.
   * @return A <code>List</code> of <code>Group</code> objects that belong to a
   *         <code>Course</code> with the requested <code>Id</code>.
   * @throws KeyNotFoundException
   *           When a <code>Course</code> with the requested <code>Id</code>
   *           cannot be found.
   * @throws PersistenceException
   *           If a persistence error occurred.
   */
  public List<Group> loadAvailableByCourseId(Id courseId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a list of <code>Group</code> objects based on the <code>Id</code> of
   * the <code>Course</code> and whether the group is currently available. The
   * total size of the <code>List</code> being returned is unknown. So it is up
   * to the calling code to decide whether to fetch them all at once or run a
   * query and get back a <code>ResultSet</code> that will be the basis of a
   * paged result set. Not all <code>Group</code> attributes will be retrieved.
   * There is no guarantee of the ordering of the <code>Group</code> objects
   * being returned. This implementation is to be used from within a
   * transaction. The <code>Connection</code> object should already be
   * committed and not be <code>null</code>.
   *
   * @param courseId
   *          The <code>Id</code> of the <code>Course</code> to get
   *          <code>Group</code> information about.
   * @return A <code>List</code> of <code>Group</code> objects that belong to a
   *         <code>Course</code> with the requested <code>Id</code>.
   * @throws KeyNotFoundException
   *           When a <code>Course</code> with the requested <code>Id</code>
   *           cannot be found.
   * @throws PersistenceException
   *           If a persistence error occurred.
   */
  public List<Group> loadAvailableByCourseId(Id courseId, Connection c)
      throws KeyNotFoundException, PersistenceException;

  /**
   * A factory class used to get an instance of <code>this</code> loader.
   *
   */
  final class Default
  {
    /**
     * Gets an instance of <code>this</code> loader from the persistence
     * manager.
     *
     * @return An instance of <code>this</code> loader.
     * @throws PersistenceException
     *           If a persistence error occurred.
     */
    public static GroupDbLoader getInstance()
        throws PersistenceException
    {
      // Instances come from the database persistence manager, not from direct construction.
      BbPersistenceManager pm =
          PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The TYPE string is the lookup key, so renaming it breaks this lookup.
      return (GroupDbLoader) pm.getLoader(TYPE);
    }
  }
}
