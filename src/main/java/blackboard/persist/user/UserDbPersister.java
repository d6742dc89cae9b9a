package blackboard.persist.user;

import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.MaxUsersLicenseLimitException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * The UserDbPersister provides a set of APIs to persist (insert/update) User objects to and from the database.
 * 
 * @see User
 *
 */
public interface UserDbPersister extends Persister
{
  /**
   * The type of this persister
   */
  public static final String TYPE = "UserDbPersister";

  /**
   * Message thrown when maximum number of possible users allowed in the system has been reached.
   */
  public static final String MAX_USER_LIMIT_REACHED = "Number of users has reached the maximum limit";

  /**
   * Persists the user. If a user does not have an id, then the user is inserted into
   * Blackboard. Otherwise, the user is updated.
   *
   * @param data the User to be persisted
   * @throws ValidationException if the it was unable to successfully validate the User
   * @throws MaxUsersLicenseLimitException if there is a limitation on the number of possible users in the system and
   *           that has already been surpassed
   */
  public void persist(User data) throws ValidationException, PersistenceException, MaxUsersLicenseLimitException;

  /**
   * Persists the user. If a user does not have an id, then the user is inserted into
   * Blackboard. Otherwise, the user is updated.
   * 
   * @param data the User to be persisted
   * @param c the specified database connection to use for this method
   * @throws ValidationException if the it was unable to successfully validate the User
   * @throws MaxUsersLicenseLimitException if there is a limitation on the number of possible users in the system and
   *           that has already been surpassed
   */
  public void persist(User data, Connection c) throws ValidationException, PersistenceException, MaxUsersLicenseLimitException;

  /**
   * Delete a user by id
   * 
   * @param id the id of the User to delete
   * @throws KeyNotFoundException if a User with the id provided doesn't exist
   * @throws PersistenceException if there was a problem deleting the User
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete a user by id
   * 
   * @param id the id of the User to delete
   * @param c the specified database connection to use for this method
   * @throws KeyNotFoundException if a User with the id provided doesn't exist
   * @throws PersistenceException if there was a problem deleting the User
   */
  public void deleteById(Id id, Connection c) throws KeyNotFoundException, PersistenceException;

  /**
   * Static accessor for the registered UserDbPersister, looked up by TYPE through the database
   * persistence manager on every call.
   */
  public static final class Default
  {
    /**
     * Returns the persister registered under TYPE. The cast fails with a ClassCastException if the
     * registered object is not a UserDbPersister, and any failure to reach the persistence manager
     * surfaces as PersistenceException.
     */
    public static UserDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance()
          .getDbPersistenceManager();
      // The lookup key is TYPE, so this must stay in step with the name the persister is
      // registered under.
      return ((UserDbPersister) pm.getPersister(TYPE));
    }
  }
}
