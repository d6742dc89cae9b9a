package blackboard.persist.course;

import blackboard.data.ValidationException;
import blackboard.data.course.Group;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * A database persister for the <code>Group</code> object.
 *
 */
public interface GroupDbPersister extends Persister
{

  /**
   * The type of this <code>Persister</code>. A hint to the underlying
   * persistence layer to pass this onto the correct implementor of this
   * interface.
   */
  public static final String TYPE = "GroupDbPersister";

  /**
   * Persists a <code>Group</code> object by inserting a new record or updating
   * an old one.
   *
   * @param newGroup
   *          The <code>Group</code> object to persist.
   * @throws ValidationException
   *           If one of the fields was not properly set.
   * @throws PersistenceException
   *           If a persistence error occurred.
   */
  public void persist(Group newGroup)
      throws ValidationException, PersistenceException;

  /**
   * Persists a <code>Group</code> object by inserting a new record or updating
   * an old one. This implementation is to be used from within a transaction.
   * The <code>Connection</code> object should already be committed and not be
   * <code>null</code>.
   *
   * @param newGroup
   *          The <code>Group</code> object to persist.
   * @throws ValidationException
   *           If one of the fields was not properly set.
   * @throws PersistenceException
   *           If a persistence error occurred.
   */
  public void persist(Group newGroup, Connection c)
      throws ValidationException, PersistenceException;

  /**
   * Deletes a <code>Group</code> object from the persistent store.
   *
   * @param groupId
   *          The <code>Id</code> of the <code>Group</code> object that is about
   *          to be deleted.
   * @throws KeyNotFoundException
   *           If the <code>Id</code> passed in does not identify a
   *           <code>Group</code> object that exists in the persistent store.
   * @throws PersistenceException
   *           If a persistence error occurred.
   */
  public void deleteById(Id groupId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes a <code>Group</code> object from the persistent store. This
   * implementation is to be used from within a transaction. The
   * <code>Connection</code> object should already be committed and not be
   * <code>null</code>.
   *
   * @param groupId
   *          The <code>Id</code> of the <code>Group</code> object that is about
   *          to be deleted.
   * @throws KeyNotFoundException
   *           If the <code>Id</code> passed in does not identify a
   *           <code>Group</code> object that exists in the persistent store.
   * @throws PersistenceException
   *           If a persistence error occurred.
   */
  public void deleteById(Id groupId, Connection c)
      throws KeyNotFoundException, PersistenceException;

  /**
   * A factory class used to get an instance of <code>this</code> persister.
   *
   */
  final class Default
  {
    /**
     * Gets an instance of <code>this</code> persister using the factory
     * approach specified by the <code>persistence</code> package.
     *
     * @return An instance of <code>this</code> persister.
     * @throws PersistenceException
     *           If a persistence error occurred.
     */
    public static GroupDbPersister getInstance()
        throws PersistenceException
    {
      // Instances come from the database persistence manager, not from direct construction.
      BbPersistenceManager pm =
          PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The TYPE string is the lookup key, so renaming it breaks this lookup.
      return (GroupDbPersister) pm.getPersister(TYPE);
    }
  }
}
