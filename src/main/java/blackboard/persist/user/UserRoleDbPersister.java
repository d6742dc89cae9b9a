/*
 * Declares writes of UserRole records: persist, delete by the record's id, delete every role of a
 * user, and delete the role joining a user to an institution role. Every operation has a form with
 * and without a caller-supplied Connection. Two deleteById overloads also take a logicalDelete
 * flag. Default.getInstance gets the implementation from the database persistence manager under
 * TYPE.
 */
package blackboard.persist.user;

import blackboard.data.ValidationException;
import blackboard.data.user.UserRole;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface UserRoleDbPersister extends Persister
{
  /**
   * Key passed to getPersister in Default.getInstance; the persister registered under it must
   * implement this interface for the cast to succeed.
   */
  public static final String TYPE = "UserRoleDbPersister";

  public void persist(UserRole data)
    throws ValidationException, PersistenceException;

  public void persist(UserRole data, Connection c)
    throws ValidationException, PersistenceException;

  public void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Adds a logicalDelete flag to the plain delete, letting the caller pick the kind of delete.
   */
  public void deleteById(Id id, boolean logicalDelete)
    throws KeyNotFoundException, PersistenceException;

  public void deleteById(Id id, Connection c)
    throws KeyNotFoundException, PersistenceException;

  public void deleteById(Id id, Connection c, boolean logicalDelete)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Acts on every UserRole of the given user rather than on a single record.
   */
  public void deleteAllByUserId(Id userId)
    throws KeyNotFoundException, PersistenceException;

  public void deleteAllByUserId(Id userId, Connection c)
    throws KeyNotFoundException, PersistenceException;
  
  /**
   * Picks the record by user id and institution role id; the matching loader lookup takes a portal
   * role id instead.
   */
  public void deleteByUserIdAndInstitutionRoleId(Id userId, Id instRoleId)
    throws KeyNotFoundException, PersistenceException;
  
  public void deleteByUserIdAndInstitutionRoleId(Id userId, Id instRoleId, Connection c)
    throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    /**
     * Gets the database persistence manager on each call and returns its persister for TYPE, cast
     * to this interface.
     */
    public static UserRoleDbPersister getInstance()
        throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance()
          .getDbPersistenceManager();
      return ((UserRoleDbPersister) pm.getPersister(TYPE));
    }
  }
}
